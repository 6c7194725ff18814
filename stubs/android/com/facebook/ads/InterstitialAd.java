/*
 * Unlike the real full-screen ad, isAdLoaded and show here always return false.
 */
package com.facebook.ads;

import android.content.Context;

/** Facebook Audience Network stand-in: a full-screen ad whose loads never fill. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        NoFill.report(this, adListener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
