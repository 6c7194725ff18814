/*
 * Shows a paged list of videos for a category, an event or a search query, with ad rows mixed in,
 * all chosen from intent extras. onCreate reads the extras and runs either loadVideos, for
 * browsing with sort buttons and pull-to-refresh, or search. It also builds a one- or two-column
 * grid and wires the scroll listener, retry layout and floating search view. Both loaders enqueue
 * Retrofit calls whose callbacks rebuild the shared items list and notify the adapter.
 * currentPage, offset and sortOrder are the shared paging state that every handler resets before
 * reloading page 1. Picking a suggestion fetches one video and opens a player screen after an ad.
 */
package com.jaltenor.lateststatusvideo.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.adapters.FeedAdapter;
import com.jaltenor.lateststatusvideo.interfaces.EndlessScrollListener;
import com.jaltenor.lateststatusvideo.models.HandleViews;
import com.jaltenor.lateststatusvideo.models.ListItem;
import com.jaltenor.lateststatusvideo.models.Page;
import com.jaltenor.lateststatusvideo.models.Query;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.models.VideoList;
import com.jaltenor.lateststatusvideo.models.Word;
import com.jaltenor.lateststatusvideo.util.AdManager;
import com.jaltenor.lateststatusvideo.util.AnalyticsLogger;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoListActivity extends BaseAdActivity {

    FloatingSearchView searchView;
    RelativeLayout loadingContainer;
    FloatingActionButton fabScrollTop;
    List<Word> words = new ArrayList<>();
    private int currentPage = 1;
    /**
     * All three are overwritten in onCreate from the "event", "search" and "from" extras. A null
     * searchQuery means browse mode, and a non-null one means the screen only shows search
     * results.
     */
    String eventId = "", searchQuery = "", source = "";
    /**
     * Boxed Booleans, so the constructor sets both to false before any unboxing in the listeners.
     */
    Boolean searchMode, portraitLayout;
    EndlessScrollListener endlessScrollListener;
    /**
     * Replaced on each successful loadVideos response. onLoadPage reads it to decide whether
     * another page exists. search never updates it.
     */
    Page pageInfo;
    LinearLayout sortContainer;
    TextView sortPopular, sortNewToOld;
    RelativeLayout detailLoaderContainer;
    AVLoadingIndicatorView searchLoader;
    String hint;
    /**
     * Flips on each tap of the popular button and decides whether the next order is popularnew or
     * popularold.
     */
    private boolean popularAscending;

    public VideoListActivity() {
        searchMode = false;
        portraitLayout = false;
    }

    /**
     * Replaces the list with one unpaged batch of results. An eventId of "all" searches every
     * category, and any other id searches that category only. eventId must be non-null here.
     */
    public void search(String query) {

        loadingContainer.setVisibility(View.VISIBLE);
        Call<VideoList> call;
        if (eventId.equals("all")) call = ApiClient.getPrimaryApi().getSearches(String.valueOf(AppUtils.languageId), query);
        else call = ApiClient.getPrimaryApi().getSearchesByCategory(String.valueOf(AppUtils.languageId), eventId, query);
        call.enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {

                // A null body skips the list update and shows noDataLayout instead of the results.
                if (response.body() != null) {

                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                    retryLayout.setVisibility(View.GONE);
                    loadingContainer.setVisibility(View.GONE);

                    if (response.isSuccessful()) {

                        // The whole list is rebuilt, so earlier pages and any loading or end rows
                        // are dropped.
                        items.clear();

                        for (int i = 0; i < response.body().getData().size(); i++) {
                            // An extra ad row goes before every index that is a nonzero
                            // multiple of the ad interval. With an interval of 4 and 10 results,
                            // entries are added before indices 4 and 8, giving 12 rows. The
                            // interval must not be zero, or the modulo throws ArithmeticException.
                            if (i != 0 && i % settings.getAdsInterval() == 0)
                                items.add(new HandleViews(ListItem.TYPE_NATIVE_MAIN_ADS));
                            items.add(response.body().getData().get(i));
                        }
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    loadingContainer.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {

                swipeRefreshLayout.setRefreshing(false);
                // On a later page the trailing row is replaced with a retry row and loading
                // is turned off. Only a first-page failure shows the full retry layout.
                if (currentPage != 1) {
                    endlessScrollListener.setLoading(false);
                    if (!items.isEmpty()) {
                        // After the removal, items.size() equals the index just removed. With 21
                        // rows, index 20 goes and notifyItemRemoved(20) is sent, and then the
                        // retry row is inserted at index 20.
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

    @Override
    void initViews() {
        searchView = findViewById(R.id.floating_search_view);
        loadingContainer = findViewById(R.id.loading_container);
        fabScrollTop = findViewById(R.id.fab_bottom_top);
        sortContainer = findViewById(R.id.sort_container);
        sortPopular = findViewById(R.id.sort_by_popular);
        sortNewToOld = findViewById(R.id.sort_by_NTO);
        detailLoaderContainer = findViewById(R.id.loaderContainer);
        searchLoader = findViewById(R.id.searchLoader);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_videolist;
    }

    @Override
    public void onBackPressed() {
        Log.e("TAG", "onBackPressed: "+source);
        if (fromSplash) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else finish();
    }

    /**
     * Sent with every page request. It is 0 after a sort change and a random value from 0 to 9999
     * after pull-to-refresh.
     */
    int offset = 0;
    /**
     * Starts as the literal text "null". Browse mode sets it to "newest", the sort buttons set one
     * of four orders, and pull-to-refresh sets it to a real null.
     */
    private String sortOrder = "null";
    boolean fromSplash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadAds();

        hint = getIntent().getStringExtra("hint");
        eventId = getIntent().getStringExtra("event");
        searchQuery = getIntent().getStringExtra("search");
        source = getIntent().getStringExtra("from");
        // Opened from the splash screen, the "lang" extra sets AppUtils.languageId and "type"
        // replaces source. A non-numeric "lang" makes parseInt throw. The "from" extra must be
        // present, since equals is called on it.
        if (source.equals("splash")){
            fromSplash = true;
            AppUtils.languageId = Integer.parseInt(getIntent().getStringExtra("lang"));
            source = getIntent().getStringExtra("type");
        }

        // Browse mode: refresh is enabled, the default order is newest and its button is
        // highlighted. Search mode hides the sort bar and disables refresh.
        if (searchQuery == null) {
            swipeRefreshLayout.setEnabled(true);
            sortContainer.setVisibility(View.VISIBLE);
            sortPopular.setTextColor(Color.parseColor("#B6B6B6"));
            sortPopular.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);
            popularAscending = false;
            sortNewToOld.setTextColor(Color.parseColor("#000000"));
            sortNewToOld.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);
            Toast.makeText(this, "New to Old", Toast.LENGTH_SHORT).show();
            sortOrder = "newest";
            loadVideos(currentPage);
        } else {
            swipeRefreshLayout.setEnabled(false);
            sortContainer.setVisibility(View.GONE);
            search(searchQuery);
        }
        // The first tap selects popularnew with an up arrow, because popularAscending starts
        // false. The next tap selects popularold with a down arrow, and so on.
        sortPopular.setOnClickListener(v -> {
            sortNewToOld.setTextColor(Color.parseColor("#B6B6B6"));
            sortPopular.setTextColor(Color.parseColor("#000000"));
            if (!popularAscending) {
                sortPopular.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_up_black_24dp, 0);
                popularAscending = true;
                sortOrder = "popularnew";
            } else {
                sortPopular.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);
                popularAscending = false;
                sortOrder = "popularold";
            }
            // The offset and page are reset so the new order starts from its first page. Search
            // mode reruns the same query instead.
            offset = 0;
            currentPage = 1;
            if (searchQuery == null) {
                loadVideos(1);
            } else {
                search(searchQuery);
            }
        });
        sortNewToOld.setOnClickListener(v -> {
            sortNewToOld.setTextColor(Color.parseColor("#000000"));
            sortPopular.setTextColor(Color.parseColor("#B6B6B6"));
            // The button's label holds the state. "New to Old" switches to oldest and relabels the
            // button, and any other label switches back to newest.
            if (sortNewToOld.getText().equals("New to Old")) {
                sortNewToOld.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_up_black_24dp, 0);
                sortNewToOld.setText("Old to New");
                Toast.makeText(this, "Old to New", Toast.LENGTH_SHORT).show();
                sortOrder = "oldest";
            } else {
                sortNewToOld.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);
                sortNewToOld.setText("New to Old");
                Toast.makeText(this, "New to Old", Toast.LENGTH_SHORT).show();
                sortOrder = "newest";
            }
            offset = 0;
            currentPage = 1;
            if (searchQuery == null) {
                loadVideos(1);
            } else {
                search(searchQuery);
            }
        });

        searchView.setSearchHint("Search " + hint);
        // Local word list that the query-change listener filters into suggestions.
        words = localData.getWords();

        StaggeredGridLayoutManager manager;
        // A source of "portrait" gives a two-column grid. Every other source gives one column with
        // dividers. When opened from the splash screen, source comes from the "type" extra, and it
        // must be non-null here.
        if (source.equals("portrait")) {
            portraitLayout = true;
            manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setHasFixedSize(true);
        } else {
            portraitLayout = false;
            manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        }


        // The adapter's callback reloads currentPage. This is how the retry row can
        // request the failed page again.
        adapter = new FeedAdapter(this, items, portraitLayout, () -> loadVideos(currentPage));

        // Retry always restarts from page 1, in browse or search mode.
        retryLayout.setOnClickListener(v -> {
            currentPage = 1;
            if (searchQuery == null) {
                loadVideos(1);
            } else {
                search(searchQuery);
            }
        });

        // Refresh clears the sort highlighting, drops sortOrder and picks a random offset, for
        // example 4821. Page 1 is then fetched from that offset instead of 0.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            sortOrder = null;
            sortPopular.setTextColor(Color.parseColor("#B6B6B6"));
            sortPopular.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);
            popularAscending = false;
            sortNewToOld.setTextColor(Color.parseColor("#B6B6B6"));
            sortNewToOld.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);
            offset = new Random().nextInt(10000);
            currentPage = 1;
            if (searchQuery == null) {
                loadVideos(1);
            } else {
                search(searchQuery);
            }
        });

        // Besides paging, this listener shows the scroll-to-top button in onLoadMore and hides it
        // in onScrolledUp.
        endlessScrollListener = new EndlessScrollListener(manager) {
            @Override
            public void onLoadPage(int page, int totalItemsCount, RecyclerView view) {

                // The list change is posted to the RecyclerView's queue so the adapter isn't
                // changed inside the scroll callback.
                recyclerView.post(() -> {
                    // While a search is shown, searchMode blocks paging, so scrolling through
                    // results never mixes in browse pages.
                    if (!searchMode) {
                        // Paging stops once the current page equals the total from the last
                        // response. After that, an end row is appended instead of a
                        // request. pageInfo must already be set by a loadVideos response before
                        // this runs.
                        if (!pageInfo.getCurrent().equals(pageInfo.getTotal())) {
                            // Set before the request so the onFailure handlers can tell a paging
                            // failure from a first-page failure.
                            currentPage = page;
                            if (!items.isEmpty()) {
                                // This trailing loading row is what loadVideos later swaps for an
                                // ad row, or what onFailure swaps for a retry row.
                                items.add(new HandleViews(ListItem.TYPE_LOADING));
                                adapter.notifyItemInserted(items.size() - 1);
                            }
                            Handler handler = new Handler();
                            // The next page is requested only after AppUtils.delayMillis, with the
                            // loading row already shown.
                            handler.postDelayed(() -> loadVideos(page), AppUtils.delayMillis);
                        } else if (!items.isEmpty()) {
                            // This branch runs again each time onLoadPage fires after the last
                            // page.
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

            @Override
            public void onScrolledUp() {
                fabScrollTop.hide();
            }
        };

        // The scroll listener is attached before the adapter. The adapter's reload callback and
        // this listener both call loadVideos with currentPage.
        recyclerView.addOnScrollListener(endlessScrollListener);
        recyclerView.setAdapter(adapter);


        fabScrollTop.setOnClickListener(view -> {
            if (recyclerView != null)
                recyclerView.scrollToPosition(0);
        });

        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(String currentQuery) {
                // searchMode stays true until the home action clears it. That blocks paging and
                // changes what the home button does.
                searchMode = true;
                search(currentQuery);
            }

            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                String query = searchSuggestion.getBody();
                // Takes the id of the first local word that matches the suggestion text. If no
                // stored word matches, get(0) throws IndexOutOfBoundsException.
                String id = localData.searchWords(query).get(0).getId();
                searchView.setDismissFocusOnItemSelection(true);
                detailLoaderContainer.setVisibility(View.VISIBLE);
                showSearchLoader();

                // Fetches the full Video by id. The overlay and spinner stay up until the response
                // or failure callback hides them.
                ApiClient.getPrimaryApi().performAction(String.valueOf(AppUtils.languageId), "video", id, "show").enqueue(new Callback<Video>() {
                    @Override
                    public void onResponse(Call<Video> call, Response<Video> response) {
                        detailLoaderContainer.setVisibility(View.GONE);
                        hideSearchLoader();
                        if (response.isSuccessful()) {
                            final Video video = response.body();
                            // A category tag of "portrait" marks the video as portrait, and that
                            // flag chooses PortraitScreenActivity over VideoScreen.
                            if (video.getCategory().getTag().equals("portrait"))
                                video.setPortrait(true);

                            // The player screen is started from the callback passed to showAd, not
                            // straight from the response.
                            AdManager.getInstance().showAd(true, false, () -> {
                                Intent intent;
                                if (video.isPortrait()){
                                    intent = new Intent(VideoListActivity.this, PortraitScreenActivity.class);
                                }
                                else intent = new Intent(VideoListActivity.this, VideoScreen.class);
                                intent.putExtra("data", video);
                                startActivity(intent);
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<Video> call, Throwable t) {
                        detailLoaderContainer.setVisibility(View.GONE);
                        hideSearchLoader();
                    }
                });
            }
        });

        // Suggestions are stored words that contain the query as a case-insensitive substring,
        // capped at 5. The loop still scans every word. For example, "lov" matches "Love", "Glove"
        // and "Lovely".
        searchView.setOnQueryChangeListener((oldQuery, newQuery) -> {
            List<Query> suggestions = new ArrayList<>();
            for (int i = 0; i < words.size(); i++)
                if (words.get(i).getWord().toLowerCase().contains(newQuery.toLowerCase()) && suggestions.size() < 5)
                    suggestions.add(new Query(words.get(i).getWord(), words.get(i).getId()));
            searchView.swapSuggestions(suggestions);
        });

        searchView.setOnBindSuggestionCallback((suggestionView, leftIcon, textView, item, itemPosition) -> {
            leftIcon.setImageResource(R.drawable.ic_search_black_24dp);
        });
        // Gaining focus restores the hint, and losing focus empties the typed text.
        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                searchView.setSearchHint("Search " + hint);
            }

            @Override
            public void onFocusCleared() {
                searchView.setSearchText("");
            }
        });

        // In search mode, home leaves search and reloads the original content from page 1.
        // Otherwise it closes the screen.
        searchView.setOnHomeActionClickListener(() -> {
            if (searchMode) {
                searchMode = false;
                currentPage = 1;
                if (searchQuery == null) {
                    loadVideos(1);
                } else {
                    search(searchQuery);
                }
            } else finish();
        });

    }

    /**
     * Fetches one page using the current offset and sortOrder. Page 1 replaces the list, and later
     * pages are appended after an ad row. Numeric event ids also log a category view.
     */
    public void loadVideos(int page) {

        Call<VideoList> videoListCall;
        // For the "dynamic" source the category is fetched with "0" in place of AppUtils.languageId.
        // Numeric event ids go to getByCategory; any other id goes to getByEvent.
        if (source.equals("dynamic") && eventId.matches("[0-9]+")) {
            videoListCall = ApiClient.getPrimaryApi().getByCategory(String.valueOf(0), eventId, String.valueOf(page), String.valueOf(offset), sortOrder);
            AnalyticsLogger.logCategoryView(eventId, String.valueOf(AppUtils.languageId), hint);
        }
        else if (eventId.matches("[0-9]+")) {
            videoListCall = ApiClient.getPrimaryApi().getByCategory(String.valueOf(AppUtils.languageId), eventId, String.valueOf(page), String.valueOf(offset), sortOrder);
            AnalyticsLogger.logCategoryView(eventId, String.valueOf(AppUtils.languageId), hint);
        }
        else
            videoListCall = ApiClient.getPrimaryApi().getByEvent(String.valueOf(AppUtils.languageId), eventId, String.valueOf(page), String.valueOf(offset), sortOrder);

        videoListCall.enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {

                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                retryLayout.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.GONE);

                if (response.isSuccessful()) {

                    VideoList videoList = response.body();
                    // Each response's page info replaces the last one, so onLoadPage compares
                    // against the newest totals.
                    pageInfo = videoList.getPage();

                    // The first page empties the list, sets the listener's visible threshold to
                    // the page's item count and resets its paging state.
                    if (page == 1) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                        endlessScrollListener.setVisibleThreshold(pageInfo.getItems());
                        endlessScrollListener.resetState();
                    } else {
                        // On later pages the last row, the loading row added by onLoadPage, is
                        // swapped for an ad row. This way each page boundary also gets one
                        // before the new results are appended.
                        if (!items.isEmpty()) {
                            items.remove(items.size() - 1);
                            items.add(new HandleViews(ListItem.TYPE_NATIVE_MAIN_ADS));
                        }
                    }

                    for (int i = 0; i < videoList.getData().size(); i++) {
                        // Ad positions restart from index 0 on every page. With an interval of 4
                        // and 10 videos on page 2, the loading row becomes an ad, and more ads go
                        // before that page's 4th and 8th videos.
                        if (i != 0 && i % settings.getAdsInterval() == 0)
                            items.add(new HandleViews(ListItem.TYPE_NATIVE_MAIN_ADS));
                        items.add(videoList.getData().get(i));
                    }

                    // The refresh and setLoading(true) are posted, so they run after the
                    // RecyclerView's current work is done.
                    recyclerView.post(() -> {
                        adapter.notifyDataSetChanged();
                        endlessScrollListener.setLoading(true);
                    });
                } else
                    onFailure(call, null);
            }

            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                // Same split as in search. A paging failure swaps the trailing row for a
                // retry row and keeps the loaded items. A first-page failure shows the retry
                // layout instead.
                if (currentPage != 1) {
                    endlessScrollListener.setLoading(false);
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
     * Animates the spinner shown while a suggestion's video is being fetched. hideSearchLoader
     * hides it in both callbacks.
     */
    void showSearchLoader() {
        searchLoader.smoothToShow();
    }

    void hideSearchLoader() {
        searchLoader.smoothToHide();
    }

}
