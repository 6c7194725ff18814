/*
 * Exercises MainActivity after seeding two languages, hindi with id 1 and english with id 2. It
 * covers the language tabs, the six-page ViewPager, search suggestions and actions, the request
 * and upload menu items, the drawer, the back-press rating and exit flow, the explore and category
 * pages, and retry views under server errors. The server's failNext and garbleNext counters make
 * the next calls fail. Its video records are edited and then restored around a test. Views inside
 * pager pages are reached through instantiateItem on the pager's adapter.
 */
package com.jaltenor.lateststatusvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.jaltenor.lateststatusvideo.activities.DataActivity;
import com.jaltenor.lateststatusvideo.activities.MainActivity;
import com.jaltenor.lateststatusvideo.activities.ThanksActivity;
import com.jaltenor.lateststatusvideo.activities.VideoListActivity;
import com.jaltenor.lateststatusvideo.activities.VideoScreen;
import com.jaltenor.lateststatusvideo.adapters.VideoDatabase;
import com.jaltenor.lateststatusvideo.fragments.BaseListFragment;
import com.jaltenor.lateststatusvideo.fragments.LatestStatusFragment;
import com.jaltenor.lateststatusvideo.login.LoginDialog;
import com.jaltenor.lateststatusvideo.models.Query;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.AppUtils;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MainTest extends AppTestBase {
    /**
     * Seeds the languages as id and name pairs, so the tabs read hindi then english, and starts a
     * fresh activity.
     */
    private MainActivity home() {
        saveLanguages("1", "hindi", "2", "english");
        return start(MainActivity.class, new Intent());
    }

    @Test
    public void languageTabsSwitchEveryPage() {
        MainActivity main = home();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(Arrays.asList("hindi", "english"), Arrays.asList(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString()));
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Status", pager.getAdapter().getPageTitle(5));
        // The first feed must show hindi content. Selecting tab 1 must swap the page to english,
        // set AppUtils.languageId to 2 and leave no hindi title behind.
        waitFor("hindi feed", () -> texts(pager).contains("Love song portrait"));
        tabs.getTabAt(1).select();
        waitFor("english feed", () -> texts(pager).contains("Morning run portrait"));
        assertEquals(2, AppUtils.languageId);
        assertFalse(texts(pager).contains("Love song portrait"));
    }

    @Test
    public void searchSuggestsStoredKeywordsAndOpensVideos() throws Exception {
        // Fills the keyword table from the server's keyword list before the activity starts, so
        // suggestions come from stored words.
        VideoDatabase.getInstance().insertWords(ApiClient.getPrimaryApi().getKeywords("0").execute().body().getData());
        MainActivity main = home();
        FloatingSearchView search = main.findViewById(R.id.floating_search_view);
        ((FloatingSearchView.OnQueryChangeListener) field(search, "mQueryListener")).onSearchTextChanged("", "LOVE");
        // The search view's listeners and adapter sit in private fields. They are read by
        // reflection through field and called directly instead of typing or tapping.
        RecyclerView.Adapter<?> suggestions = (RecyclerView.Adapter<?>) field(search, "mSuggestionsAdapter");
        // The upper-case query LOVE still yields five suggestions.
        assertEquals(5, suggestions.getItemCount());

        FloatingSearchView.OnSearchListener listener = (FloatingSearchView.OnSearchListener) field(search, "mSearchListener");
        // failNext = 1 fails only the next request. The first suggestion click must hide the
        // loader and start nothing. The second, identical click succeeds and opens VideoScreen
        // with video 4 as the data extra.
        server.failNext = 1;
        listener.onSuggestionClicked(new Query("Diwali wishes", "4"));
        View loader = main.findViewById(R.id.loaderContainer);
        waitFor("loader hidden after the error", () -> loader.getVisibility() == View.GONE);
        assertNull(shadowOf(main).peekNextStartedActivity());

        listener.onSuggestionClicked(new Query("Diwali wishes", "4"));
        waitFor("video screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoScreen.class.getName(), video.getComponent().getClassName());
        assertEquals(Integer.valueOf(4), ((Video) video.getSerializableExtra("data")).getId());

        // A typed search opens VideoListActivity at once with the text as the search extra, with
        // no waitFor in between.
        listener.onSearchAction("holi");
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("holi", list.getStringExtra("search"));
    }

    @Test
    public void requestAVideoNeedsBothFields() {
        MainActivity main = home();
        FloatingSearchView search = main.findViewById(R.id.floating_search_view);
        FloatingSearchView.OnMenuItemClickListener menu = (FloatingSearchView.OnMenuItemClickListener) field(search, "mActionMenuItemListener");
        menu.onActionMenuItemSelected(new RoboMenuItem(R.id.requestvideo));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.tv_name), video = dialog.findViewById(R.id.tv_video_name);
        // Only the video name is filled, so the positive button must set an error on the name
        // field.
        video.setText("Holi songs");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter Name here.", name.getError().toString());

        // Counts the requests before the complete second form so the new one can be picked out by
        // index. Its name field carries the video name.
        int before = server.requests.size();
        menu.onActionMenuItemSelected(new RoboMenuItem(R.id.requestvideo));
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.tv_name)).setText("Meena");
        ((EditText) second.findViewById(R.id.tv_video_name)).setText("Holi songs");
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("request", () -> server.requests.size() == before + 1);
        assertEquals("Holi songs", server.requests.get(before).get("name").getAsString());

        // In this state the upload action opens a LoginDialog.
        menu.onActionMenuItemSelected(new RoboMenuItem(R.id.upload));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    @Test
    public void drawerOpensHistoryAndKeepsTheNotificationChoice() {
        MainActivity main = home();
        // Drawer items open DataActivity with a type extra of Download or Watch.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_download));
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(DataActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("Download", history.getStringExtra("type"));
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_watch));
        assertEquals("Watch", shadowOf(main).getNextStartedActivity().getStringExtra("type"));

        NavigationView nav = main.findViewById(R.id.nav_view);
        SwitchCompat notifications = (SwitchCompat) nav.getMenu().findItem(R.id.nav_notification).getActionView();
        // Flips the switch away from whatever value is stored, to check that the change reaches
        // the preferences at once.
        boolean was = prefs().isSubscribe();
        notifications.setChecked(!was);
        assertEquals(!was, prefs().isSubscribe());
    }

    @Test
    public void backAsksForARatingThenLeavesThroughTheExitAd() {
        // With the rate popup on and not dismissed, the first back press shows the rating dialog
        // with a Later button.
        prefs().setDontShowAgain(false);
        prefs().setRatePop("true");
        MainActivity main = home();
        main.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(rate.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("Later", rate.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // With the rating off and the back ad on, back leads to ThanksActivity and finishes the
        // home screen. The back ad is switched off again at the end so later tests start without
        // it.
        prefs().setRatePop("false");
        prefs().setBackAd("true");
        main.onBackPressed();
        waitFor("exit", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ThanksActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        prefs().setBackAd("false");
    }

    @Test
    public void exploreAndCategoryPagesOpenTheirLists() {
        MainActivity main = home();
        RecyclerView explore = explorePage(main);
        assertTrue(texts(explore).containsAll(Arrays.asList("Recommended for you", "Festival")));

        ViewPager pager = main.findViewById(R.id.viewpager);
        // Page 3 is the category grid. Idling lets the pager attach its fragment before its view
        // is read.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView().findViewById(R.id.recyclerView);
        waitFor("categories", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        layout(grid);
        assertEquals(Arrays.asList("Love", "Sad", "Festival", "Portrait"), texts(grid));
        // Portrait, at position 3, sends event 5 and from=portrait. An ordinary category sends its
        // name as hint and from=category.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent portrait = shadowOf(main).getNextStartedActivity();
        assertEquals("5", portrait.getStringExtra("event"));
        assertEquals("portrait", portrait.getStringExtra("from"));
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent sad = shadowOf(main).getNextStartedActivity();
        assertEquals("Sad", sad.getStringExtra("hint"));
        assertEquals("category", sad.getStringExtra("from"));

        // Tamil has two categories besides Portrait: the page binds without a third one. Its
        // only Love video is off, so that section is empty and its more button says so.
        saveLanguages("3", "tamil");
        // Marks video 19 as not live on the server. The finally block removes the flag so later
        // tests see the record unchanged.
        server.video(19).addProperty("live", false);
        try {
            RecyclerView tamil = explorePage(start(MainActivity.class, new Intent()));
            exploreSection(tamil, "Love").findViewById(R.id.more).performClick();
            assertEquals("Love Status not Available", ShadowToast.getTextOfLatestToast());
            // Scrolling to the last section and laying out again binds the bottom of the page,
            // which must still bind with only two categories.
            tamil.scrollToPosition(tamil.getAdapter().getItemCount() - 1);
            layout(tamil);
            assertTrue(texts(tamil).contains("Awesome Writing"));
        } finally {
            server.video(19).remove("live");
        }
    }

    @Test
    public void anErrorStatusShowsEachPagesRetryView() {
        MainActivity main = home();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // pages 0 and 1 have views at first, 3 to 5 once the DPs page is shown; the language
        // switch reloads each of them, and the server answers every call with an error status
        int[][] batches = {{0, 1}, {3, 4, 5}};
        // current[b] is the page shown before each language switch. Page 0 gives pages 0 and 1
        // views, and page 4 gives pages 3 to 5 views. Each batch waits for its pages to finish
        // loading first, so the switch starts from idle pages.
        int[] current = {0, 4};
        for (int b = 0; b < batches.length; b++) {
            pager.setCurrentItem(current[b]);
            shadowOf(Looper.getMainLooper()).idle();
            for (int index : batches[b]) waitFor("page " + index, () -> loading(pager, index).getVisibility() == View.GONE);
            // failNext = 1000 makes every call in the batch fail. The finally block resets it even
            // if a wait times out.
            server.failNext = 1000;
            try {
                // Tab 1 - b selects english for the first batch and hindi for the second, so each
                // batch is a real language change.
                tabs.getTabAt(1 - b).select();
                for (int index : batches[b]) {
                    BaseListFragment page = (BaseListFragment) pager.getAdapter().instantiateItem(pager, index);
                    // Each page must show its retry layout with its loading view hidden.
                    waitFor("retry on page " + index, () -> page.retryLayout.getVisibility() == View.VISIBLE
                            && loading(pager, index).getVisibility() == View.GONE);
                }
            } finally {
                server.failNext = 0;
            }
        }

        // a pull to refresh that fails stops its spinner over the retry view
        LatestStatusFragment statuses = (LatestStatusFragment) pager.getAdapter().instantiateItem(pager, 5);
        // garbleNext = 1 spoils only the refresh's response. setRefreshing(true) alone does not
        // call the refresh listener, so the listener is read from the layout and called directly.
        server.garbleNext = 1;
        statuses.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(statuses.swipeRefreshLayout, "mListener")).onRefresh();
        waitFor("refresh stopped", () -> !statuses.swipeRefreshLayout.isRefreshing());
        assertEquals(View.VISIBLE, statuses.retryLayout.getVisibility());
    }

    /**
     * Returns the loading container from the fragment view of the page at index. Callers first
     * show a page that gives it a view.
     */
    private static View loading(ViewPager pager, int index) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView().findViewById(R.id.loading_container);
    }

    /**
     * Shows page 1, waits for its list adapter, then lays it out so rows are bound for texts and
     * findViewById.
     */
    private static RecyclerView explorePage(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        RecyclerView explore = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(R.id.recyclerView);
        waitFor("explore", () -> explore.getAdapter() != null);
        layout(explore);
        return explore;
    }
}
