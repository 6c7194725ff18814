package com.facebook.ads;

/** Facebook Audience Network stand-in: the two banner heights the app uses. */
public enum AdSize {
    BANNER_HEIGHT_50, BANNER_HEIGHT_90
}
