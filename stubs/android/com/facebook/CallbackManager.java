package com.facebook;

import android.content.Intent;

/** Facebook Login stand-in: hands activity results on to the login flow (none are pending here). */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false here; Facebook's returns true for its own login results.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
