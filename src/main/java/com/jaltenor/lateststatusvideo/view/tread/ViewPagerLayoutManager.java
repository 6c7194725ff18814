package com.jaltenor.lateststatusvideo.view.tread;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.l;

public class ViewPagerLayoutManager extends LinearLayoutManager {

    private l snapHelper;
    private PageChangeListener pageListener;
    private RecyclerView recyclerView;
    /**
     * Reports the direction of the last scroll: true for a zero or positive delta, false for a
     * negative one.
     */
    private RecyclerView.q childAttachListener = new RecyclerView.q() {
        @Override
        public void a(View view) {
            if (lastScrollAmount >= 0) {
                if (pageListener != null)
                    pageListener.onPageReleased(true, h0(view));
            } else {
                if (pageListener != null)
                    pageListener.onPageReleased(false, h0(view));
            }
        }

        @Override
        public void b(View view) {
            if (pageListener != null && J() == 1)
                pageListener.onPageDragStarted();
        }
    };
    // last scroll delta; its sign gives the scroll direction
    private int lastScrollAmount;

    public ViewPagerLayoutManager(Context context, int orientation) {
        // false keeps the layout in normal order rather than reversed.
        super(context, orientation, false);
        initSnapHelper();
    }

    private void initSnapHelper() {
        snapHelper = new l();
    }

    /**
     * Attaches the snap helper and registers the child listener each time a RecyclerView is
     * attached.
     */
    @Override
    public void G0(RecyclerView view) {
        super.G0(view);
        snapHelper.b(view);
        this.recyclerView = view;
        view.addOnChildAttachStateChangeListener(childAttachListener);
    }

    public void setPageListener(PageChangeListener pageChangeListener) {
        this.pageListener = pageChangeListener;
    }

    @Override
    public void e1(int state) {
        // Only reacts once scrolling has settled. Mid-scroll states are ignored.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View view = snapHelper.h(this);
            // The snap helper may find no view, for example with an empty list. Then nothing is
            // reported.
            if (view != null) {
                int position = h0(view);
                if (pageListener != null && J() == 1)
                    pageListener.onPageSelected(position, position == Y() - 1);
            }
        }
    }

    @Override
    public int w1(int dx, RecyclerView.v recycler, RecyclerView.a0 state) {
        lastScrollAmount = dx;
        return super.w1(dx, recycler, state);
    }

    @Override
    public int y1(int dx, RecyclerView.v recycler, RecyclerView.a0 state) {
        lastScrollAmount = dx;
        return super.y1(dx, recycler, state);
    }
}
