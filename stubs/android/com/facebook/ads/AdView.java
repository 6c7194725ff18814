package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Facebook Audience Network stand-in: a banner view whose loads never fill. */
public class AdView extends FrameLayout implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        NoFill.report(this, adListener);
    }
}
