/*
 * List row whose getType returns the view number given at construction; it also carries an ad
 * size, 330 unless the two-argument constructor supplies another value.
 */
package com.jaltenor.lateststatusvideo.models.items;

import com.jaltenor.lateststatusvideo.models.ListItem;

public class HeaderView extends ListItem {
    private int view;
    private int adSize = 330;

    public HeaderView(int view) {
        this.view = view;
    }

    public HeaderView(int view, int adSize) {
        this.view = view;
        this.adSize = adSize;
    }

    public int getAdSize() {
        return adSize;
    }

    @Override
    public int getType() {
        return view;
    }
}
