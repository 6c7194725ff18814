package com.facebook.ads;

/** Facebook Audience Network stand-in: what every ad is. */
public interface Ad {
    void loadAd();
}
