/*
 * Checks local rules directly, with no server or activity. It covers the VideoDatabase likes,
 * history, language and keyword tables, the AppController access and link helpers,
 * AppUtils.formatCount, and EndlessScrollListener's paging. Every database check goes through the
 * instance returned by VideoDatabase.getInstance().
 */
package com.jaltenor.lateststatusvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenor.lateststatusvideo.adapters.VideoDatabase;
import com.jaltenor.lateststatusvideo.interfaces.EndlessScrollListener;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The rules the jobs rest on, without the server. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Builds a bare Video with only an id and a title, which is enough for the history and keyword
     * tables here.
     */
    private static Video video(int id, String title) {
        Video video = new Video();
        video.setId(id);
        video.setTitle(title);
        return video;
    }

    @Test
    public void likesToggleOnAndOffPerKind() {
        VideoDatabase db = VideoDatabase.getInstance();
        db.insertLike("7", "DP");
        // Inserting the same like twice still yields one id from getLikes, and a DP like is not
        // seen under STATUS.
        db.insertLike("7", "DP");
        assertTrue(db.hasLike("7", "DP"));
        assertFalse(db.hasLike("7", "STATUS"));
        assertEquals(Arrays.asList("7"), db.getLikes("DP"));
        db.deleteLike("7", "DP");
        assertFalse(db.hasLike("7", "DP"));
    }

    @Test
    public void historyRowsComeBackByTypeNewestFirst() {
        VideoDatabase db = VideoDatabase.getInstance();
        db.insertVideo(video(1, "One"), 1);
        db.insertVideo(video(2, "Two"), 1);
        // Video 1 is stored under type 1 twice and under type 0 once. getByType(1) returns exactly
        // 1 then 2, so the repeated insert moves the row to the front without adding a second one.
        db.insertVideo(video(1, "One"), 0);
        db.insertVideo(video(1, "One"), 1);
        assertEquals(Arrays.asList(1, 2), db.getByType(1).stream().map(Video::getId).collect(Collectors.toList()));
        assertEquals(1, db.getByType(0).size());
        assertTrue(db.getByType(2).isEmpty());
        assertTrue(db.hasVideo(2, 1));
        db.deleteVideo(2, 1);
        assertFalse(db.hasVideo(2, 1));
    }

    @Test
    public void savedLanguagesReplaceTheOldSet() {
        VideoDatabase db = VideoDatabase.getInstance();
        db.saveLanguage("hindi", "1");
        db.saveLanguage("tamil", "3");
        // clear drops both earlier languages, so only english remains, and getSelectedLanguages
        // reports its id as the int 2.
        db.clear();
        db.saveLanguage("english", "2");
        assertEquals(1, db.getLanguages().size());
        assertEquals(2, db.getSelectedLanguages().get(0).getId());
        assertTrue(db.isLanguageSelected("2"));
        assertFalse(db.isLanguageSelected("1"));
    }

    @Test
    public void keywordsAreStoredOnceAndFoundByPartOfAWord() {
        VideoDatabase db = VideoDatabase.getInstance();
        db.insertWords(Arrays.asList(video(3, "Holi colours"), video(12, "Love letters"), video(4, "Holiday")));
        // Re-inserting Holi colours adds nothing. getWords orders ids numerically as 3, 4, 12;
        // sorted as strings, 12 would come first.
        db.insertWords(Arrays.asList(video(3, "Holi colours")));
        assertEquals(Arrays.asList("3", "4", "12"), db.getWords().stream().map(w -> w.getId()).collect(Collectors.toList()));
        // HOLI matches Holi colours and Holiday but not Love letters, so the search ignores case
        // and matches the start of a word.
        assertEquals(Arrays.asList("Holi colours", "Holiday"), db.searchWords("HOLI").stream().map(w -> w.getWord()).collect(Collectors.toList()));
        assertTrue(db.searchWords("xyz").isEmpty());
    }

    @Test
    public void theTokenCarriesTheSeedPastItsVersionByte() {
        // The 9-byte token is one leading byte followed by the long that ByteBuffer writes
        // big-endian. access(token, 1) must read that long back from offset 1.
        byte[] token = ByteBuffer.allocate(9).put((byte) 1).putLong(-4242424242L).array();
        assertEquals(-4242424242L, AppController.access(token, 1));
        // link returns 32 bytes, and the result differs for inputs 5 and 6.
        assertEquals(32, AppController.link(5).length);
        assertFalse(Arrays.equals(AppController.link(5), AppController.link(6)));
    }

    @Test
    public void countsAreShortenedFromTenThousand() {
        // Below ten thousand the count is printed whole. 12345 becomes 12K with the fraction
        // dropped, 1500000 becomes 1.5M, and an even 2000000 shows no .0.
        assertEquals("9999", AppUtils.formatCount(9999));
        assertEquals("12K", AppUtils.formatCount(12345));
        assertEquals("1.5M", AppUtils.formatCount(1500000));
        assertEquals("2M", AppUtils.formatCount(2000000));
    }

    @Test
    public void pagingAsksForOnePageEachTimeItIsArmed() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager manager = new LinearLayoutManager(RuntimeEnvironment.getApplication());
        list.setLayoutManager(manager);
        // Ten rows of 100 px in a 100 by 1000 list all fit on screen, so the last visible row is
        // index 9.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 1000);
        List<Integer> pages = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onLoadPage(int page, int totalItemsCount, RecyclerView view) {
                pages.add(page);
            }

            @Override
            public void onScrolledUp() {
            }
        };
        // Before setLoading(true), a scroll asks for nothing. Once armed, two scrolls ask for page
        // 2 only once, so each arming gives one request.
        listener.setVisibleThreshold(5);
        listener.onScrolled(list, 0, 10);
        assertTrue(pages.isEmpty());
        listener.setLoading(true);
        listener.onScrolled(list, 0, 10);
        listener.onScrolled(list, 0, 10);
        assertEquals(Arrays.asList(2), pages);
        // Re-armed, the next scroll asks for page 3. resetState sets the counter back, so the
        // following armed scroll asks for page 2 again.
        listener.setLoading(true);
        listener.onScrolled(list, 0, 10);
        listener.resetState();
        listener.setLoading(true);
        listener.onScrolled(list, 0, 10);
        assertEquals(Arrays.asList(2, 3, 2), pages);

        // with threshold 0 the last row, index 9 of 10, asks for the next page
        listener.setVisibleThreshold(0);
        // The counter continues from the last request, page 2, so this scroll asks for page 3.
        listener.setLoading(true);
        listener.onScrolled(list, 0, 10);
        assertEquals(Arrays.asList(2, 3, 2, 3), pages);
    }
}
