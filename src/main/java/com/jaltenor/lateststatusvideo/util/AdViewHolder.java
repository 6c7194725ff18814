/*
 * Gathers the views of one inflated native ad card so that ad-binding code can reach each of them
 * without searching again. The constructor treats the root view as the card, looks up every child
 * by its id, and then attaches ImageAdjustListenerAlt to the media view, handing it this holder.
 */
package com.jaltenor.lateststatusvideo.util;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.jaltenor.lateststatusvideo.R;

/**
 * The views of one inflated native ad card; images added to its media view keep their bounds.
 */
class AdViewHolder {
    final CardView card;
    final MediaView mediaView;
    final NativeAdLayout adLayout;
    final LinearLayout adOptionsContainer;
    final TextView advertiserText, bodyText, socialText, sponsoredText, placeholderText;
    final Button ctaButton;
    final AdIconView iconView;

    AdViewHolder(View view) {
        // The root of the inflated layout must itself be a CardView, or this cast throws
        // ClassCastException.
        card = (CardView) view;
        mediaView = view.findViewById(R.id.native_ad_media);
        adLayout = view.findViewById(R.id.native_ad_layout);
        adOptionsContainer = view.findViewById(R.id.ad_choices_container);
        advertiserText = view.findViewById(R.id.native_ad_title);
        bodyText = view.findViewById(R.id.native_ad_body);
        socialText = view.findViewById(R.id.native_ad_social_context);
        sponsoredText = view.findViewById(R.id.native_ad_sponsored_label);
        placeholderText = view.findViewById(R.id.native_ad_placeholder);
        ctaButton = view.findViewById(R.id.native_ad_call_to_action);
        iconView = view.findViewById(R.id.native_ad_icon);
        // Registered last, so that the listener receives a holder whose view fields are all
        // already assigned.
        mediaView.setOnHierarchyChangeListener(new ImageAdjustListenerAlt(this));
    }
}
