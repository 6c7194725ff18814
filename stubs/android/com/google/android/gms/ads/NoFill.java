package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** AdMob stand-in: with no ad server here every load ends in ERROR_CODE_NO_FILL. */
final class NoFill {
    private NoFill() {
    }

    static void report(AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }
}
