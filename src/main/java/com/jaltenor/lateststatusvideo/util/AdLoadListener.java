package com.jaltenor.lateststatusvideo.util;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

// Define a class AdLoadListener that implements NativeAdListener interface
class AdLoadListener implements NativeAdListener {
    // Reference to an instance of AdLoadTask
    final AdLoadTask task;
    // Reference to an instance of NativeAd
    final NativeAd nativeAd;

    // Constructor for initializing the instance variables
    AdLoadListener(AdLoadTask task, NativeAd nativeAd) {
        // Keeps the task for its views and manager, and the ad so each callback acts on the same
        // NativeAd.
        this.task = task;
        this.nativeAd = nativeAd;
    }

    // Overridden method for handling ad click event
    @Override
    public void onAdClicked(Ad ad) {
        // Log that the ad was clicked
        Logger.log("N F");
        // Log the click event for analytics purposes
        AnalyticsLogger.logAdClick(1);
    }

    // Overridden method for handling ad loaded event
    @Override
    public void onAdLoaded(Ad ad) {
        // Log that the ad has loaded
        Logger.log("N F ");
        // Clear the container view of the ad
        task.manager.clearContainer(task.container);
        // Add the ad card view to the container view
        task.container.addView(task.card);
        // Unregister any previously registered views for interaction
        nativeAd.unregisterView();
        // Set the visibility of the media view based on whether it should be shown or not
        if (task.showMedia) {
            // The same MediaView is hidden, not removed, when showMedia is false, because it is
            // still passed to registerViewForInteraction.
            task.mediaView.setVisibility(View.VISIBLE);
        } else {
            task.mediaView.setVisibility(View.GONE);
        }
        // Instantiate an AdOptionsView object with the ad and ad layout
        AdOptionsView adOptionsView = new AdOptionsView(task.manager.context, nativeAd, task.adLayout);
        // Remove any previously added views from the ad options container view
        task.adOptionsContainer.removeAllViews();
        // Add the new AdOptionsView object to the ad options container view at position 0
        task.adOptionsContainer.addView(adOptionsView, 0);
        // Set the advertiser name, ad body text, ad social context, CTA button text, visibility and sponsored label text of the UI components
        task.advertiserText.setText(nativeAd.getAdvertiserName());
        // Text is set before registerViewForInteraction, so the registered views already show the
        // ad's content.
        task.bodyText.setText(nativeAd.getAdBodyText());
        task.socialText.setText(nativeAd.getAdSocialContext());
        // INVISIBLE keeps the button's space in the layout, so the layout does not shift for ads
        // without a call to action.
        task.ctaButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        task.ctaButton.setText(nativeAd.getAdCallToAction());
        task.sponsoredText.setText(nativeAd.getSponsoredTranslation());
        // Add the clickable views to the list for interaction registration
        List<View> clickableViews = new ArrayList<>();
        // Only the advertiser name and the CTA button are made clickable; the body and social text
        // are not.
        clickableViews.add(task.advertiserText);
        clickableViews.add(task.ctaButton);
        // Register the ad view for interaction with the clickable views and other UI components
        nativeAd.registerViewForInteraction(task.adLayout, task.mediaView, task.iconView, clickableViews);
        // Set the visibility of the ad layout to be visible
        task.adLayout.setVisibility(View.VISIBLE);
        // Set the visibility of the placeholder text to be gone
        task.placeholderText.setVisibility(View.GONE);
    }

    // Overridden method for handling ad error event
    @Override
    public void onError(Ad ad, AdError adError) {
        // Log the ad error message
        Logger.log("N F " + adError.getErrorMessage());
        // Clear the container view of the ad
        task.manager.clearContainer(task.container);
    }

    /**
     * An impression only logs; it does not count as a click.
     */
    @Override
    public void onLoggingImpression(Ad ad) {
        Logger.log("N F");
    }

    /**
     * Intentionally empty; media is shown through the registered MediaView.
     */
    @Override
    public void onMediaDownloaded(Ad ad) {

    }
}
