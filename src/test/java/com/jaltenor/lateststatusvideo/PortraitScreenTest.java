/*
 * Drives the vertical portrait player, starting from video 10 with language 1. It checks the URL
 * Jzvd plays and that related videos are appended as pages are selected. It also checks that the
 * like and download controls update the server counts, the local history and the files on disk.
 * The screen's private videos list is read by reflection to count the loaded pages.
 */
package com.jaltenor.lateststatusvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltenor.lateststatusvideo.activities.PortraitScreenActivity;
import com.jaltenor.lateststatusvideo.adapters.VideoDatabase;
import com.jaltenor.lateststatusvideo.models.ListItem;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.view.tread.PageChangeListener;
import com.jaltenor.lateststatusvideo.view.tread.PortraitCustomPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.jzvd.Jzvd;

public class PortraitScreenTest extends AppTestBase {
    @SuppressWarnings("unchecked")
    private static List<ListItem> videos(PortraitScreenActivity screen) {
        // The reflected field comes back untyped, hence the unchecked cast.
        return (List<ListItem>) field(screen, "videos");
    }

    @Test
    public void pagesPlayAppendRelatedAndDownloadThenShare() throws Exception {
        AppUtils.languageId = 1;
        PortraitScreenActivity screen = start(PortraitScreenActivity.class, new Intent().putExtra("data", VideoScreenTest.video(10)));
        assertEquals("http://127.0.0.1:8089/media/video/10.mp4", Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl());
        // Opening the screen appends two related videos, for three in all.
        waitFor("related", () -> videos(screen).size() == 3);
        RecyclerView pages = screen.findViewById(R.id.recyclerView);
        layout(pages);

        pages.scrollToPosition(2);
        layout(pages);
        // The layout manager's page listener is called directly. Selecting the last page, index 2,
        // loads more related videos up to five and plays video 12.
        PageChangeListener pager = (PageChangeListener) field(pages.getLayoutManager(), "pageListener");
        pager.onPageSelected(2, true);
        waitFor("more related", () -> videos(screen).size() == 5);
        assertEquals("http://127.0.0.1:8089/media/video/12.mp4", Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl());

        // The counts are read before the clicks so the waits can look for exactly one more.
        int likes = server.video(12).get("likes").getAsInt(), downloads = server.video(12).get("download").getAsInt();
        PortraitCustomPlayer player = pages.getChildAt(0).findViewById(R.id.videoplayer);
        // Calls delayBackgroundWork before the first download click. That click saves a file named
        // by the video's title, and a second click bumps the server's download count and opens a
        // share chooser.
        delayBackgroundWork();
        player.downloadText.performClick();
        waitFor("download", () -> "Downloaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppUtils.getVideoFile("Festival portrait").exists());

        // The first like bumps the server count and stores video 12 under type 3. The second like
        // removes it.
        player.likesIcon.performClick();
        waitFor("like", () -> server.video(12).get("likes").getAsInt() == likes + 1);
        assertTrue(VideoDatabase.getInstance().hasVideo(12, 3));
        player.likesIcon.performClick();
        assertFalse(VideoDatabase.getInstance().hasVideo(12, 3));
        player.downloadText.performClick();
        waitFor("download count", () -> server.video(12).get("download").getAsInt() == downloads + 1);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        // back on video 11: its own file is downloaded, then shared and counted for it
        pages.scrollToPosition(1);
        layout(pages);
        // After going back to page 1, the download on video 11 starts no share and saves its own
        // file. Its second click counts for 11, while 12's count stays as it was.
        pager.onPageSelected(1, false);
        PortraitCustomPlayer previous = pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.videoplayer);
        int downloads11 = server.video(11).get("download").getAsInt();
        previous.downloadText.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        waitFor("download of 11", () -> "Downloaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppUtils.getVideoFile("Dance portrait").exists());
        previous.downloadText.performClick();
        waitFor("download count of 11", () -> server.video(11).get("download").getAsInt() == downloads11 + 1);
        assertEquals(downloads + 1, server.video(12).get("download").getAsInt());
    }
}
