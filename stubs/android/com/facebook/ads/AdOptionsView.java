package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Facebook Audience Network stand-in: the ad choices corner of a native ad. */
public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout adLayout) {
        super(context);
    }
}
