package com.jaltenor.lateststatusvideo.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

// This class implements a listener for changes to the view hierarchy
class ImageAdjustListener implements ViewGroup.OnHierarchyChangeListener {

    // Constructor for the ImageAdjustListener class, which takes in an instance of the AdManager class
    ImageAdjustListener(AdManager adManager) {
    }

    // This method is called when a child view is added to the view hierarchy
    @Override
    public void onChildViewAdded(View parent, View child) {

        // Check if the added child view is an instance of ImageView
        if (child instanceof ImageView) {

            // If it is, set the adjustViewBounds attribute of the ImageView to true
            ((ImageView) child).setAdjustViewBounds(true);
        }
    }

    // This method is called when a child view is removed from the view hierarchy
    @Override
    public void onChildViewRemoved(View parent, View child) {

    }
}
