/*
 * LinearLayoutManager paired with a PagerSnapHelper so each swipe settles on one full-page item,
 * reporting page events to a PageChangeListener. Both scrollBy overrides store the latest delta,
 * which the child-detach callback reads to tell the direction of a page being released. A page
 * counts as selected when scrolling goes idle with exactly one child laid out, and init completes
 * when a child attaches and leaves the count at one. The listener is read at each event, so it
 * should be set before the RecyclerView attaches to catch the first onInitComplete.
 */
package com.jaltenor.lateststatusvideo.view.tread;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

public class ViewPagerLayoutManager extends LinearLayoutManager {

    private PagerSnapHelper snapHelper;
    private PageChangeListener pageListener;
    private RecyclerView recyclerView;
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewDetachedFromWindow(View view) {
            // A delta of zero or more, such as dy = 40 when scrolling toward higher positions,
            // reports initiated = true; a negative delta reports false. Before any scroll the
            // delta is 0, so early detaches report true.
            if (lastScrollAmount >= 0) {
                if (pageListener != null)
                    pageListener.onPageReleased(true, getPosition(view));
            } else {
                if (pageListener != null)
                    pageListener.onPageReleased(false, getPosition(view));
            }
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
            // The count reaches one when the first page attaches, and again whenever the children
            // drop to zero and one returns, firing onInitComplete each time.
            if (pageListener != null && getChildCount() == 1)
                pageListener.onInitComplete();
        }
    };
    // last scroll delta; its sign gives the scroll direction
    private int lastScrollAmount;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        initSnapHelper();
    }

    private void initSnapHelper() {
        snapHelper = new PagerSnapHelper();
    }

    /**
     * Attaches the snap helper and registers the child listener, once per RecyclerView, each time
     * one is attached.
     */
    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
        this.recyclerView = view;
        // removed first, so a view attached again still has the listener once
        view.removeOnChildAttachStateChangeListener(childAttachListener);
        view.addOnChildAttachStateChangeListener(childAttachListener);
    }

    public void setPageListener(PageChangeListener pageChangeListener) {
        this.pageListener = pageChangeListener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // findSnapView returns the view the snap helper would align to; requiring a single
            // child means a partly visible neighbour has already been detached, so the page has
            // settled.
            View view = snapHelper.findSnapView(this);
            if (view != null) {
                int position = getPosition(view);
                if (pageListener != null && getChildCount() == 1)
                    pageListener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastScrollAmount = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastScrollAmount = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }
}
