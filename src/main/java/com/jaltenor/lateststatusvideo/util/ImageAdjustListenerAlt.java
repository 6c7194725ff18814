package com.jaltenor.lateststatusvideo.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

// This class is a custom implementation of the OnHierarchyChangeListener interface
// that is used to adjust the bounds of ImageView child views added to the view hierarchy.
class ImageAdjustListenerAlt implements ViewGroup.OnHierarchyChangeListener {

    /**
     * The holder argument is not stored or used.
     */
    ImageAdjustListenerAlt(AdViewHolder adManager) {

    }
    // This method is called when a child view is added to the view hierarchy.
    // It checks if the added view is an ImageView and sets its AdjustViewBounds property to true.
    @Override
    public void onChildViewAdded(View parent, View child) {
        // Applies only to direct children added while this listener is attached, so existing
        // images are unaffected.
        if (child instanceof ImageView) {
            ((ImageView) child).setAdjustViewBounds(true);
        }
    }

    // This method is called when a child view is removed from the view hierarchy.
    // It is empty since we don't need to do anything when a child view is removed.
    @Override
    public void onChildViewRemoved(View parent, View child) {

    }
}
