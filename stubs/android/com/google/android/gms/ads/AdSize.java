package com.google.android.gms.ads;

import android.content.Context;

/** AdMob stand-in: a banner size; the height in dp is all the app reads. */
public class AdSize {
    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** The anchored adaptive banner: about a sixth of the width high, 50 to 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(Math.max(50, Math.min(90, width / 6)));
    }

    public int getHeight() {
        return height;
    }
}
