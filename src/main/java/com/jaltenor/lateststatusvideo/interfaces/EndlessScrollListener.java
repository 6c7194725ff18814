/*
 * Watches a RecyclerView's scrolling to drive paged loading. On each scroll event, onScrolled
 * finds the last visible adapter position for linear, grid or staggered layouts. It calls
 * onLoadMore for downward scrolls at or past the threshold and onScrolledUp otherwise. Then, if
 * loading is armed, it requests the next page once the end is near. After each page request
 * loading turns false, so the caller must call setLoading(true) again before another page is asked
 * for; resetState rewinds to the first page.
 */
package com.jaltenor.lateststatusvideo.interfaces;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Static, so every listener instance writes the same field; it holds the position from the
     * latest onScrolled call of any instance.
     */
    public static int lastVisibleItem = 0;
    // The minimum number of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 0;
    // The current offset index of data you have loaded
    private int currentPage = 1;
    // True while another page may be requested once the end is near.
    private boolean loading = false;
    // Sets the starting page index
    private int startingPage = 1;
    private RecyclerView.LayoutManager layoutManager;

    protected EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public EndlessScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // visibleThreshold is still 0 when this runs, so the product is 0 whatever the span count;
        // setVisibleThreshold later stores its value unscaled.
        this.visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    /**
     * A staggered grid reports one last position per span: [7, 9, 8] gives 9, and an empty array
     * gives 0.
     */
    private int findMax(int[] lastPositions) {
        int max = 0;
        for (int i = 0; i < lastPositions.length; i++) {
            if (i == 0) {
                max = lastPositions[i];
            } else if (lastPositions[i] > max) {
                max = lastPositions[i];
            }
        }
        return max;
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        lastVisibleItem = 0;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] into = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisibleItem = findMax(into);
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        // With the default threshold 0, any downward scroll triggers onLoadMore; dy of 0, which
        // RecyclerView also sends after a layout pass, goes to onScrolledUp.
        if (lastVisibleItem >= getVisibleThreshold() && dy > 0) {
            onLoadMore();
        } else {
            onScrolledUp();
        }
        if (loading) {
            // lastVisibleItem counts from 0. Example: last=18, threshold=3, total=20 gives
            // 21 >= 19, so the next page is requested; threshold 0 asks at the last item.
            if (lastVisibleItem + visibleThreshold >= totalItemCount - 1) {
                // Incremented before the callback, so from startingPage 1 the first request
                // carries page 2.
                ++currentPage;
                onLoadPage(currentPage, totalItemCount, recyclerView);
                loading = false;
            }


        }
    }

    public abstract void onLoadPage(int page, int totalItemsCount, RecyclerView view);

    public abstract void onScrolledUp();

    public int getVisibleThreshold() {
        return visibleThreshold;
    }

    public void resetState() {
        this.currentPage = this.startingPage;
        this.loading = false;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }
}
