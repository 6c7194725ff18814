/*
 * Checks VideoListActivity's paging, retry after failures, sorting, searching and the two-column
 * portrait grid against the backend server. The helpers read the activity's private items list and
 * endlessScrollListener through field, so tests assert on the list model rather than on views.
 * scrollToEnd lays the recycler out and then calls onScrolled directly to ask for the next page.
 */
package com.jaltenor.lateststatusvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.jaltenor.lateststatusvideo.activities.VideoListActivity;
import com.jaltenor.lateststatusvideo.interfaces.EndlessScrollListener;
import com.jaltenor.lateststatusvideo.models.ListItem;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.util.AppUtils;

import org.junit.Test;

import java.util.List;

public class VideoListTest extends AppTestBase {
    private VideoListActivity list(String event, String from) {
        // The static language id is set before the activity starts, so every list in these tests
        // is for language 1.
        AppUtils.languageId = 1;
        Intent intent = new Intent().putExtra("hint", "Love").putExtra("event", event).putExtra("from", from);
        return start(VideoListActivity.class, intent);
    }

    @SuppressWarnings("unchecked")
    private static List<ListItem> items(VideoListActivity activity) {
        return (List<ListItem>) field(activity, "items");
    }

    private static String firstTitle(VideoListActivity activity) {
        return ((Video) items(activity).get(0)).getTitle();
    }

    private static void scrollToEnd(VideoListActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recyclerView);
        // The recycler is laid out before the scroll is reported, and a downward scroll of 50 px
        // stands for reaching the end.
        layout(recycler);
        ((EndlessScrollListener) field(activity, "endlessScrollListener")).onScrolled(recycler, 0, 50);
    }

    private static int lastType(VideoListActivity activity) {
        List<ListItem> items = items(activity);
        return items.get(items.size() - 1).getType();
    }

    @Test
    public void categoryPagesUntilTheEndRowWithAdRowsBetween() {
        VideoListActivity activity = list("1", "category");
        // The first page gives six rows, the fifth being a native ad row, and a category list
        // shows the sort bar.
        waitFor("first page", () -> items(activity).size() == 6);
        assertEquals("Love at first sight", firstTitle(activity));
        assertEquals(ListItem.TYPE_NATIVE_MAIN_ADS, items(activity).get(4).getType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sort_container).getVisibility());

        scrollToEnd(activity);
        // The second page brings the list to eight rows ending in a video, and a third scroll only
        // appends the end row.
        waitFor("second page", () -> items(activity).size() == 8 && lastType(activity) == ListItem.TYPE_VIDEO);
        assertEquals("Tum Hi Ho love status", ((Video) items(activity).get(7)).getTitle());

        scrollToEnd(activity);
        waitFor("end row", () -> lastType(activity) == ListItem.TYPE_LAST_ITEM);
    }

    /** The next call fails: with an error status, or with a body that is no JSON. */
    private static void failNextCall(boolean errorStatus) {
        // failNext makes the next server call return an error status, and garbleNext makes it
        // return a body that is not JSON.
        if (errorStatus) server.failNext = 1;
        else server.garbleNext = 1;
    }

    @Test
    public void failedPagesShowRetry() {
        // a body that is no JSON, then an error status: the same ways
        for (boolean errorStatus : new boolean[]{false, true}) {
            String fault = errorStatus ? " on an error status" : "";
            failNextCall(errorStatus);
            VideoListActivity activity = list("1", "category");
            View retry = activity.findViewById(R.id.ll_retry);
            // A failed first page shows the full-screen retry layout, and clicking it reloads the
            // six-row page.
            waitFor("retry layout" + fault, () -> retry.getVisibility() == View.VISIBLE);
            retry.performClick();
            waitFor("first page" + fault, () -> items(activity).size() == 6);

            failNextCall(errorStatus);
            scrollToEnd(activity);
            // A failed later page instead appends a retry row at the end of the list, keeping the
            // rows already loaded.
            waitFor("retry row" + fault, () -> lastType(activity) == ListItem.TYPE_NO_DATA_LOAD);
        }

        // a search answered with an error status ends its loading
        server.failNext = 1;
        VideoListActivity search = start(VideoListActivity.class, new Intent().putExtra("hint", "Love")
                .putExtra("event", "all").putExtra("from", "category").putExtra("search", "love"));
        // The search's loading view must close even on an error status, leaving the no-data view
        // shown.
        waitFor("search loading ends", () -> search.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_noDataFound).getVisibility());
    }

    @Test
    public void sortingAndSearchingInsideTheList() {
        VideoListActivity activity = list("1", "category");
        waitFor("first page", () -> !items(activity).isEmpty());
        TextView newToOld = activity.findViewById(R.id.sort_by_NTO);
        // The sort button flips its label to Old to New and reloads the list with the oldest video
        // first.
        newToOld.performClick();
        assertEquals("Old to New", newToOld.getText().toString());
        waitFor("oldest first", () -> "Tum Hi Ho love status".equals(firstTitle(activity)));

        activity.findViewById(R.id.sort_by_popular).performClick();
        // Sorting by popularity puts the most viewed first; here that is Tum Hi Ho, then Love
        // letters.
        waitFor("most viewed first", () -> "Love letters".equals(((Video) items(activity).get(1)).getTitle()));
        assertEquals("Tum Hi Ho love status", firstTitle(activity));

        FloatingSearchView search = activity.findViewById(R.id.floating_search_view);
        ((FloatingSearchView.OnSearchListener) field(search, "mSearchListener")).onSearchAction("RAIN");
        waitFor("search results", () -> items(activity).size() == 1);
        assertEquals("Love in the rain", firstTitle(activity));
    }

    @Test
    public void portraitListsUseTwoColumns() {
        // A portrait list uses a two-column staggered grid; only the Video rows are counted
        // because other row types can sit between them.
        VideoListActivity activity = list("5", "portrait");
        waitFor("portrait videos", () -> items(activity).stream().filter(item -> item instanceof Video).count() == 3);
        RecyclerView recycler = activity.findViewById(R.id.recyclerView);
        assertEquals(2, ((StaggeredGridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        layout(recycler);
        assertTrue(texts(recycler).contains("Dance portrait"));
    }
}
