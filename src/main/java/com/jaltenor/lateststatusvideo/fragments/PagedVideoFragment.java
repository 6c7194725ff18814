/*
 * Paged two-column staggered feed of videos for the current language. Page 1 is requested when the
 * view is created and again on swipe-to-refresh, on a retry tap or on a Language event.
 * EndlessScrollListener calls onLoadPage for later pages, which appends a loading row, waits
 * AppUtils.delayMillis and then fetches. Each reply stores its page metadata, then either clears
 * items for page 1 or swaps the trailing loading row for an ad row before appending the videos. A
 * failure on a later page leaves an inline retry row at the end, while a failure on the first page
 * shows the full-screen retry view.
 */
package com.jaltenor.lateststatusvideo.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.adapters.FeedAdapter;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.interfaces.EndlessScrollListener;
import com.jaltenor.lateststatusvideo.models.HandleViews;
import com.jaltenor.lateststatusvideo.models.ListItem;
import com.jaltenor.lateststatusvideo.models.Language;
import com.jaltenor.lateststatusvideo.models.Page;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.models.VideoList;

import java.util.Random;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Paged two-column video feed. Data rows are typed TYPE_DP and ad rows are inserted every
 * getAdsInterval() items.
 */
public class PagedVideoFragment extends BaseListFragment {

    private FloatingActionButton fabScrollTop;
    /**
     * Page metadata from the latest successful reply. onLoadPage compares its current and total to
     * decide whether to fetch more. It is null until the first reply arrives.
     */
    private Page page;
    private EndlessScrollListener scrollListener;
    private RelativeLayout loadingContainer;
    /**
     * Page last requested through scrolling; onEvent resets it to 1. onFailure reads it to choose
     * between the inline retry row and the full-screen view, and the adapter's callback reloads
     * this page.
     */
    private int pageNumber = 1;
    /**
     * Sent as the seed parameter of every request. It starts at 0, and only swipe-to-refresh picks
     * a new value in 0..9999, so retry taps and Language events reuse the current seed.
     */
    private int seed = 0;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This same manager is passed to the scroll listener below, so the listener reads
        // positions from the grid that is actually shown.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Only the first load shows the loading container; reloads through onEvent rely on the
        // refresh spinner or nothing.
        loadingContainer.setVisibility(View.VISIBLE);
        loadVideos(pageNumber);
        retryLayout.setOnClickListener(view1 -> onEvent(null));

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A new seed is drawn before page 1 is requested again, so the refresh sends a
            // different seed from the previous requests.
            seed = new Random().nextInt(10000);
            onEvent(null);
        });

        scrollListener = new EndlessScrollListener(layoutManager) {

            @Override
            public void onScrolledUp() {
                fabScrollTop.hide();
            }

            @Override
            public void onLoadPage(int page, int totalItemsCount, RecyclerView view) {
                recyclerView.post(() -> {
                    // When current equals total, no request is made and an end-of-list row is
                    // appended instead. The check is posted to the RecyclerView, so it runs after
                    // the current scroll pass.
                    if (!PagedVideoFragment.this.page.getCurrent().equals(PagedVideoFragment.this.page.getTotal())) {
                        // Show last progressbar in recyclerview
                        pageNumber = page;
                        // An empty list gets no loading row; onResponse skips its removal in the
                        // same case, so the two stay in step.
                        if (!items.isEmpty()) {
                            items.add(new HandleViews(ListItem.TYPE_LOADING));
                            adapter.notifyItemInserted(items.size() - 1);
                        }
                        // page is the listener's argument. The request starts AppUtils.delayMillis
                        // after the loading row is shown.
                        new Handler().postDelayed(() -> loadVideos(page), AppUtils.delayMillis);
                    } else {
                        if (!items.isEmpty()) {
                            // Display end of list message
                            items.add(new HandleViews(ListItem.TYPE_LAST_ITEM));
                            adapter.notifyItemInserted(items.size() - 1);
                        }
                    }
                });
            }

            @Override
            public void onLoadMore() {
                fabScrollTop.show();
            }
        };

        // Scroll callbacks call fabScrollTop.show and hide, which relies on bindViews having set
        // it.
        recyclerView.addOnScrollListener(scrollListener);
        // Adapter
        adapter = new FeedAdapter(getActivity(), items, () -> loadVideos(pageNumber));
        recyclerView.setAdapter(adapter);

        fabScrollTop.setOnClickListener(v -> {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        });
    }


    public void loadVideos(int page) {


        // The language id, page and seed are all sent as strings.
        ApiClient.getPrimaryApi().getDPs(String.valueOf(AppUtils.languageId), String.valueOf(page), String.valueOf(seed)).enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                // Only checks recyclerView, which stays set while the fragment keeps its field,
                // unlike the getView() check in onFailure.
                if (recyclerView != null) {
                    // Stops the swipe spinner if this load came from a pull-to-refresh.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    retryLayout.setVisibility(View.GONE);
                    loadingContainer.setVisibility(View.GONE);

                    if (response.isSuccessful()) {

                        VideoList dps = response.body();
                        // The metadata is replaced first, so the next onLoadPage compares against
                        // the newest current and total.
                        PagedVideoFragment.this.page = dps.getPage();

                        // page here is the method parameter of this request, not the field
                        // pageNumber.
                        if (page == 1) {
                            // Clear adapter and scroll listener..
                            items.clear();
                            adapter.notifyDataSetChanged();

                            // On each first-page load the threshold is taken from page.getItems(),
                            // and resetState then clears the listener's paging state.
                            scrollListener.setVisibleThreshold(PagedVideoFragment.this.page.getItems());

                            scrollListener.resetState();

                        } else {
                            // Remove the loading item
                            if (!items.isEmpty()) {
                                // The last row is the loading row added by onLoadPage. It becomes
                                // an ad row, so every page boundary is marked by an ad.
                                items.remove(items.size() - 1);
                                items.add(new HandleViews(ListItem.TYPE_NATIVE_SMALL_FEED_ADS));
                            }
                        }

                        for (int i = 0; i < dps.getData().size(); i++) {
                            // Ads go before every index that is a multiple of the interval,
                            // skipping index 0. With an interval of 5 and 12 videos the rows read
                            // v0..v4, ad, v5..v9, ad, v10, v11.
                            if (i != 0 && i % settings.getAdsInterval() == 0) {
                                items.add(new HandleViews(ListItem.TYPE_NATIVE_SMALL_FEED_ADS));
                            }

                            Video dp = dps.getData().get(i);
                            // Each video is tagged TYPE_DP before it is inserted.
                            dp.setType(ListItem.TYPE_DP);
                            items.add(dp);
                        }
                        // One full refresh covers the clear, the ad swap and all the appended
                        // rows. It is posted, and setLoading(true) follows it.
                        recyclerView.post(() -> {
                            // Handle dataset change notification
                            adapter.notifyDataSetChanged();
                            scrollListener.setLoading(true);
                        });

                    } else
                        onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                if (getView() != null) {
                    swipeRefreshLayout.setRefreshing(false);
                    // The field pageNumber decides here, not the request's page. After onEvent
                    // resets it to 1, a failure shows the full-screen retry view.
                    if (pageNumber != 1) {

                        // Tell listener pagination has stopped
                        scrollListener.setLoading(false);

                        if (!items.isEmpty()) {
                            // Remove loading item
                            items.remove(items.size() - 1);
                            // After the removal, items.size() equals the removed row's old index;
                            // for example, 21 rows with the loading row at 20 leave size 20.
                            adapter.notifyItemRemoved(items.size());

                            // Add retry view
                            items.add(new HandleViews(ListItem.TYPE_NO_DATA_LOAD));
                            adapter.notifyItemInserted(items.size() - 1);
                        }

                    } else {
                        retryLayout.setVisibility(View.VISIBLE);
                        loadingContainer.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    /**
     * The argument is unused, so internal callers pass null. The seed is left unchanged.
     */
    @Subscribe
    public void onEvent(Language language) {
        pageNumber = 1;
        loadVideos(pageNumber);
    }

    @Override
    public void bindViews(View view) {
        // Both views must exist in the layout, because the scroll and click listeners call them
        // without null checks.
        loadingContainer = view.findViewById(R.id.loading_container);
        fabScrollTop = view.findViewById(R.id.fab_bottom_top);
    }

    @Override
    public int getLayoutId() {
        // This layout supplies the swipe-refresh container and the scroll-to-top button.
        return R.layout.row_swiperecyclerview;
    }

}
