/*
 * Paged feed of videos for one tag or one category, selected by factory arguments. When portrait
 * is true the feed uses two columns; otherwise it uses one column with dividers. loadVideos
 * queries by tag when no category argument exists and by category otherwise. Paging works as
 * follows: onLoadPage appends a loading row and fetches after a delay. Each reply stores its page
 * metadata, then either clears items or swaps the loading row for an ad row. A failure shows an
 * inline or full-screen retry. onEvent returns to page 1 with a new random seed, and onDestroyView
 * empties items so a recreated view starts over.
 */
package com.jaltenor.lateststatusvideo.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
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

public class VideoFeedFragment extends BaseListFragment {
    /**
     * Metadata from the latest reply; onLoadPage compares its current and total, and it is null
     * until the first reply.
     */
    private Page page;
    private RelativeLayout loadingContainer;
    private FloatingActionButton fabScrollTop;
    private EndlessScrollListener scrollListener;
    /**
     * Page last requested through scrolling. onFailure reads it, and onEvent and onDestroyView
     * reset it to 1.
     */
    private int pageNumber = 1;
    /**
     * Re-drawn by every onEvent, which refresh and retry also go through. Only category requests
     * send it; tag requests always send 0.
     */
    int seed = 0;

    /**
     * With no category argument, loadVideos uses the tag query. Because portrait is absent, the
     * layout defaults to one column.
     */
    public static VideoFeedFragment newInstanceByTag(String tag) {
        VideoFeedFragment f = new VideoFeedFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        f.setArguments(args);
        return f;
    }

    /**
     * isPortrait picks two columns when true, and one column with dividers when false.
     */
    public static VideoFeedFragment newInstanceByCategory(String category, boolean isPortrait) {
        VideoFeedFragment f = new VideoFeedFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putBoolean("portrait", isPortrait);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        StaggeredGridLayoutManager layoutManager;
        // getArguments() is dereferenced directly, so this fragment expects to be created through
        // one of the factory methods.
        if (getArguments().getBoolean("portrait", false)) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        } else {
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Replaces the base adapter. It also receives the portrait flag and a callback that
        // reloads the current pageNumber.
        adapter = new FeedAdapter(getActivity(), items, getArguments().getBoolean("portrait", false), () -> loadVideos(pageNumber));
        retryLayout.setOnClickListener(view1 -> onEvent(null));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // Refresh reloads page 1 with a new seed through onEvent.
        swipeRefreshLayout.setOnRefreshListener(() -> {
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
                    // appended instead.
                    if (!VideoFeedFragment.this.page.getCurrent().equals(VideoFeedFragment.this.page.getTotal())) {
                        // Show last progressbar in recyclerview
                        pageNumber = page;
                        if (!items.isEmpty()) {
                            items.add(new HandleViews(ListItem.TYPE_LOADING));
                            adapter.notifyItemInserted(items.size() - 1);
                        }
                        // Fetches the listener's page after AppUtils.delayMillis, once the loading
                        // row is visible.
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

        // The adapter and scroll listener are attached before the first load, because the reply
        // uses both.
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        loadingContainer.setVisibility(View.VISIBLE);
        loadVideos(pageNumber);


        fabScrollTop.setOnClickListener(v -> {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        });


    }

    /**
     * The request is built from the fragment arguments on each call: the tag query always sends
     * seed 0, and the category query sends the current seed.
     */
    public void loadVideos(int page) {
        // One API call for both when tag or category is passed.
        Call<VideoList> call = (getArguments().getString("category") == null) ?
                ApiClient.getPrimaryApi().getByEvent(String.valueOf(AppUtils.languageId), getArguments().getString("tag"), String.valueOf(page), String.valueOf(0), "null")
                :
                ApiClient.getPrimaryApi().getByCategory(String.valueOf(AppUtils.languageId), getArguments().getString("category"), String.valueOf(page), String.valueOf(seed), "null");

        call.enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                // Replies that arrive after the view is destroyed are ignored entirely.
                if (getView() != null) {
                    loadingContainer.setVisibility(View.GONE);
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    retryLayout.setVisibility(View.GONE);
                    if (response.isSuccessful()) {

                        VideoList dps = response.body();
                        VideoFeedFragment.this.page = dps.getPage();

                        // page is the request's own page number; page 1 clears the list and resets
                        // the listener, using the threshold from page.getItems().
                        if (page == 1) {
                            // Clear adapter and scroll listener..
                            items.clear();
                            adapter.notifyDataSetChanged();

                            scrollListener.setVisibleThreshold(VideoFeedFragment.this.page.getItems());

                            scrollListener.resetState();

                        } else {
                            // Remove the loading item
                            if (!items.isEmpty()) {
                                // The trailing loading row becomes a TYPE_NATIVE_MAIN_ADS row that
                                // marks the page boundary.
                                items.remove(items.size() - 1);
                                items.add(new HandleViews(ListItem.TYPE_NATIVE_MAIN_ADS));
                            }
                        }
                        for (int i = 0; i < dps.getData().size(); i++) {
                            // Index 0 is skipped, so no ad comes before the first video. With an
                            // interval of 3 and 7 videos the rows read v0, v1, v2, ad, v3, v4, v5,
                            // ad, v6.
                            if (i != 0 && i % settings.getAdsInterval() == 0) {
                                items.add(new HandleViews(ListItem.TYPE_NATIVE_MAIN_ADS));
                            }

                            Video dp = dps.getData().get(i);
                            // Videos are added with whatever type they carry; none is set here.
                            items.add(dp);
                        }
                        // One posted full refresh covers all of this reply's changes, followed by
                        // setLoading(true).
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
                    // The field pageNumber decides: once reset to 1, any failure shows the
                    // full-screen retry view instead of an inline row.
                    if (pageNumber != 1) {

                        // Tell listener pagination has stopped
                        scrollListener.setLoading(false);

                        if (!items.isEmpty()) {
                            // Remove loading item
                            items.remove(items.size() - 1);
                            // After the removal, items.size() equals the index the loading row
                            // occupied.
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

    @Subscribe
    public void onEvent(Language language) {
        // Language events, retry taps and swipe-refresh all come here, so each of them restarts at
        // page 1 with a new seed in 0..9999.
        pageNumber = 1;
        seed = new Random().nextInt(10000);
        loadVideos(pageNumber);
    }

    @Override
    public void onDestroyView() {
        // Clears the rows and page before the view goes away, so a recreated view loads page 1
        // into an empty list.
        pageNumber = 1;
        items.clear();
        super.onDestroyView();
    }


    @Override
    public void bindViews(View view) {
        loadingContainer = view.findViewById(R.id.loading_container);
        fabScrollTop = view.findViewById(R.id.fab_bottom_top);
    }

    @Override
    public int getLayoutId() {
        // Same swipe-refresh layout as the two-column feed, including the scroll-to-top button.
        return R.layout.row_swiperecyclerview;
    }

}
