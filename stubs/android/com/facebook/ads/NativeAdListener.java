package com.facebook.ads;

/** Facebook Audience Network stand-in: the callbacks of a native ad. */
public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
