package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** Facebook Audience Network stand-in: with no ad server here every load ends in NO_FILL. */
final class NoFill {
    private NoFill() {
    }

    static void report(Ad ad, AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(ad, AdError.NO_FILL);
        });
    }
}
