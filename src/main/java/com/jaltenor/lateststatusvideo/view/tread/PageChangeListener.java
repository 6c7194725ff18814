/*
 * Callbacks through which ViewPagerLayoutManager reports page selection, page release and first
 * layout.
 */
package com.jaltenor.lateststatusvideo.view.tread;

public interface PageChangeListener {
    void onPageSelected(int position, boolean bottom);
    void onPageReleased(boolean initiated, int position);
    void onInitComplete();
}
