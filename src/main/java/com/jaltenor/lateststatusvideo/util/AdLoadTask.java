package com.jaltenor.lateststatusvideo.util;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdListener;

// Callback for loading Facebook native ad
class AdLoadTask extends AdListener {
    // Owning ad manager
    final AdManager manager;
    // Whether to show media
    final boolean showMedia;
    // Various UI elements
    final LinearLayout container;
    /**
     * The card is what gets added back into the container once a fallback native ad loads.
     */
    final CardView card;
    final MediaView mediaView;
    /**
     * Passed to AdOptionsView and registered for interaction as the ad's root view.
     */
    final NativeAdLayout adLayout;
    final LinearLayout adOptionsContainer;
    final TextView advertiserText;
    final TextView bodyText;
    final TextView socialText;
    final Button ctaButton;
    final TextView sponsoredText;
    final AdIconView iconView;
    /**
     * Hidden only after a fallback ad has been shown.
     */
    final TextView placeholderText;

    // Constructor to initialize all the necessary components
    AdLoadTask(AdManager manager, boolean showMedia, LinearLayout container, CardView card, MediaView mediaView,
               NativeAdLayout adLayout, LinearLayout adOptionsContainer, TextView advertiserText, TextView bodyText,
               TextView socialText, Button ctaButton, TextView sponsoredText, AdIconView iconView, TextView placeholderText) {
        // All views are kept so that AdLoadListener can fill them from inside its callbacks.
        this.manager = manager;
        this.showMedia = showMedia;
        this.container = container;
        this.card = card;
        this.mediaView = mediaView;
        this.adLayout = adLayout;
        this.adOptionsContainer = adOptionsContainer;
        this.advertiserText = advertiserText;
        this.bodyText = bodyText;
        this.socialText = socialText;
        this.ctaButton = ctaButton;
        this.sponsoredText = sponsoredText;
        this.iconView = iconView;
        this.placeholderText = placeholderText;
    }

    // Fall back to a Facebook native ad when enabled, otherwise clear the container
    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The superclass handler runs first, so its own failure handling happens before the
        // fallback.
        super.onAdFailedToLoad(errorCode);
        // The second value logged is the flag that picks between a fallback load and clearing the
        // container.
        Logger.log("N A " + errorCode + " " + manager.prefsManager.isAdOnFail());

        // Check if ad loading on failure is enabled
        if (manager.prefsManager.isAdOnFail()) {
            // Create a new Facebook native ad instance
            NativeAd nativeAd = new NativeAd(manager.context,
                    showMedia ? manager.prefsManager.getFbNative() : manager.prefsManager.getFbNativeInside());
            // Set the ad listener
            nativeAd.setAdListener(new AdLoadListener(this, nativeAd));
            // Load the ad
            nativeAd.loadAd();
        } else {
            // Clear the container
            manager.clearContainer(container);
        }
    }
}
