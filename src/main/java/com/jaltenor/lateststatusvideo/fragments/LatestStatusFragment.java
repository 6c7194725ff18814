/*
 * Shows a two-column staggered feed of statuses that it fetches from the primary API one page at a
 * time. onViewCreated wires the list, refresh, retry and endless-scroll listener, then calls
 * loadStatuses. When a reply arrives, loadStatuses clears or extends the shared items list and
 * puts ad placeholders between the data rows. For each later page, the scroll listener appends a
 * loading footer and schedules the fetch. The reply or failure then replaces that trailing footer.
 * Refresh, retry and a Language event all restart at page 1 through onEvent.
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
import com.jaltenor.lateststatusvideo.interfaces.EndlessScrollListener;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.models.HandleViews;
import com.jaltenor.lateststatusvideo.models.ListItem;
import com.jaltenor.lateststatusvideo.models.Language;
import com.jaltenor.lateststatusvideo.models.Page;
import com.jaltenor.lateststatusvideo.models.StatusList;

import java.util.Random;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LatestStatusFragment extends BaseListFragment {

    /**
     * Page last requested. onLoadPage sets it, onEvent resets it to 1, and onFailure reads it to
     * choose between the footer swap and the full-screen retry.
     */
    private int currentPage = 1;
    /**
     * Sent with every request. It stays 0 until the first swipe refresh draws a new value in
     * 0..9999.
     */
    private int randomSeed;

    /**
     * Paging data from the latest successful reply. onLoadPage compares its current and total
     * values to decide whether another page exists.
     */
    private Page pageInfo;

    private EndlessScrollListener scrollListener;

    private FloatingActionButton backToTopButton;
    private RelativeLayout loadingContainer;

    @Override
    public int getLayoutId() {
        return R.layout.row_swiperecyclerview;
    }

    @Override
    public void bindViews(View view) {
        backToTopButton = view.findViewById(R.id.fab_bottom_top);
        loadingContainer = view.findViewById(R.id.loading_container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        loadingContainer.setVisibility(View.VISIBLE);

        loadStatuses(currentPage);

        // Retry and refresh both call onEvent(null), which restarts at page 1. The refresh path
        // first draws a new randomSeed, so page 1 is requested again with a different seed.
        retryLayout.setOnClickListener(v -> onEvent(null));

        swipeRefreshLayout.setOnRefreshListener(() -> {
            randomSeed = new Random().nextInt(10000);
            onEvent(null);
        });

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                backToTopButton.show();
            }

            @Override
            public void onScrolledUp() {
                backToTopButton.hide();
            }

            @Override
            public void onLoadPage(final int page, int totalItemsCount, RecyclerView view) {

                recyclerView.post(() -> {
                    // While current differs from total (compared with equals), a loading footer is
                    // appended and the page is fetched after AppUtils.delayMillis. On the last
                    // page a last-item footer is appended instead. Either footer goes in only when
                    // items is non-empty.
                    if (!pageInfo.getCurrent().equals(pageInfo.getTotal())) {
                        currentPage = page;
                        if (!items.isEmpty()) {
                            items.add(new HandleViews(ListItem.TYPE_LOADING));
                            adapter.notifyItemInserted(items.size() - 1);
                        }

                        new Handler().postDelayed(() -> loadStatuses(page), AppUtils.delayMillis);
                    } else {
                        if (!items.isEmpty()) {
                            items.add(new HandleViews(ListItem.TYPE_LAST_ITEM));
                            adapter.notifyItemInserted(items.size() - 1);
                        }
                    }
                });
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // The adapter shares the items list and gets a callback that reloads currentPage.
        adapter = new FeedAdapter(getActivity(), items, () -> loadStatuses(currentPage));
        recyclerView.setAdapter(adapter);

        backToTopButton.setOnClickListener(v -> {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    public void loadStatuses(final int page) {

        // Language id, page and seed all go out as strings.
        ApiClient.getPrimaryApi().getStatuses(String.valueOf(AppUtils.languageId), String.valueOf(page),String.valueOf(randomSeed)).enqueue(new Callback<StatusList>() {
            @Override
            public void onResponse(Call<StatusList> call, Response<StatusList> response) {

                if (recyclerView == null) return;

                loadingContainer.setVisibility(View.GONE);

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                retryLayout.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    StatusList result = response.body();

                    pageInfo = result.getPage();

                    // Page 1 replaces the whole list and re-arms the scroll listener, using the
                    // reply's page size as its threshold.
                    if (page == 1) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                        scrollListener.setVisibleThreshold(pageInfo.getItems());
                        scrollListener.resetState();

                    } else {

                        // A later page drops the last element, which is the footer added by
                        // onLoadPage, and puts an ad placeholder in its place.
                        if (!items.isEmpty()) {
                            items.remove(items.size() - 1);
                            items.add(new HandleViews(ListItem.TYPE_NATIVE_SMALL_FEED_ADS));
                        }
                    }

                    // Insert a placeholder view after every N items
                    for (int i = 0; i < result.getData().size(); i++) {

                        // A placeholder goes before each row whose index is a non-zero multiple of
                        // the interval. With interval 3 and 7 rows, the list gets d0 d1 d2 ad d3
                        // d4 d5 ad d6.
                        if (i != 0 && i % settings.getAdsInterval() == 0) {
                            items.add(new HandleViews(ListItem.TYPE_NATIVE_SMALL_FEED_ADS));
                        }
                        items.add(result.getData().get(i));
                    }

                    // Posted so that the full redraw and the listener flag change run on a later
                    // UI-thread turn, after the list edits above.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();

                            scrollListener.setLoading(true);
                        }
                    });
                } else
                    onFailure(call, null);
            }

            @Override
            public void onFailure(Call<StatusList> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);

                // A failed later page swaps the trailing footer for a no-data-load row. Removing
                // first makes items.size() equal the old last index for notifyItemRemoved. A
                // failed first page shows the retry layout instead.
                if (currentPage != 1) {
                    scrollListener.setLoading(false);

                    if (!items.isEmpty()) {
                        items.remove(items.size() - 1);
                        adapter.notifyItemRemoved(items.size());
                        items.add(new HandleViews(ListItem.TYPE_NO_DATA_LOAD));
                        adapter.notifyItemInserted(items.size() - 1);

                    }
                } else {
                    retryLayout.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * Resets to page 1, whether triggered by a Language event or by retry and refresh passing
     * null. The page-1 reply then clears the list.
     */
    @Subscribe
    public void onEvent(Language event) {
        currentPage = 1;
        loadStatuses(1);
    }

}
