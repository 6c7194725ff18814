/*
 * Opens VideoScreen with a Video fetched from the backend's show action and checks what the screen
 * does with it: the player URL and title, the related list, watch history and the analytics event,
 * like, favourite and download reaching the server and the local database, and going back after a
 * notification launch. The flag extra marks a notification launch, and the related list is read
 * from the private videoList field.
 */
package com.jaltenor.lateststatusvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltenor.lateststatusvideo.activities.DataActivity;
import com.jaltenor.lateststatusvideo.activities.MainActivity;
import com.jaltenor.lateststatusvideo.activities.VideoScreen;
import com.jaltenor.lateststatusvideo.adapters.VideoDatabase;
import com.jaltenor.lateststatusvideo.models.ListItem;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.view.video.CustomPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class VideoScreenTest extends AppTestBase {
    /**
     * Fetches the video model through the primary API's show action for language 1, so tests hand
     * VideoScreen the model the server returns for that id.
     */
    static Video video(int id) throws Exception {
        return com.jaltenor.lateststatusvideo.util.ApiClient.getPrimaryApi().performAction("1", "video", String.valueOf(id), "show").execute().body();
    }

    @SuppressWarnings("unchecked")
    private static List<ListItem> related(VideoScreen screen) {
        return (List<ListItem>) field(screen, "videoList");
    }

    private VideoScreen open(int id, boolean fromNotification) throws Exception {
        AppUtils.languageId = 1;
        Intent intent = new Intent().putExtra("data", video(id)).putExtra("flag", fromNotification);
        return start(VideoScreen.class, intent);
    }

    @Test
    public void opensPlaysListsRelatedAndIsWatched() throws Exception {
        VideoScreen screen = open(1, false);
        CustomPlayer player = screen.findViewById(R.id.videoplayer);
        assertEquals("http://127.0.0.1:8089/media/video/1.mp4", player.jzDataSource.getCurrentUrl());
        assertEquals("Tum Hi Ho love status", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // Related videos arrive after the screen opens: six rows, a related video first and a
        // small native ad in the fifth place.
        waitFor("related", () -> related(screen).size() == 6);
        assertEquals(ListItem.TYPE_NATIVE_SMALL_FEED_ADS, related(screen).get(4).getType());
        assertEquals(ListItem.TYPE_VIDEO_RELATED, related(screen).get(0).getType());
        // Opening a video records it in the database under type 1, which these tests use for
        // watched history, and logs an analytics event named after its title.
        assertEquals(Integer.valueOf(1), VideoDatabase.getInstance().getByType(1).get(0).getId());
        List<Pair<String, android.os.Bundle>> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents();
        assertEquals("Tum Hi Ho love status", events.get(events.size() - 1).second.getString("name"));

        RecyclerView list = screen.findViewById(R.id.rv_related);
        layout(list);
        // Rows are only bound after layout; tapping a related row reloads this screen with that
        // video, and the new related list then starts with video 1, the one just left.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Pehla Pyaar status", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        waitFor("new related", () -> related(screen).size() == 6 && ((Video) related(screen).get(0)).getId() == 1);

        // related answered with an error status: the list shows no stale rows
        layout(list);
        // The next related request fails, so the list must empty instead of keeping the old rows.
        server.failNext = 1;
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("related emptied", () -> related(screen).isEmpty() && list.getChildCount() == 0);
    }

    @Test
    public void likeFavouriteAndDownloadReachTheServerAndHistory() throws Exception {
        // The server's counts are read first so the asserts check increments, not fixed numbers.
        int likes = server.video(8).get("likes").getAsInt(), downloads = server.video(8).get("download").getAsInt();
        VideoScreen screen = open(8, false);
        screen.findViewById(R.id.like).performClick();
        TextView likesText = screen.findViewById(R.id.tv_likes);
        waitFor("like", () -> likesText.getText().toString().equals((likes + 1) + " Likes"));
        assertEquals(likes + 1, server.video(8).get("likes").getAsInt());

        screen.findViewById(R.id.favorite).performClick();
        // Favourites are stored under type 0, and a second click removes the video again.
        assertTrue(VideoDatabase.getInstance().hasVideo(8, 0));
        DataActivity favourites = start(DataActivity.class, new Intent().putExtra("type", "Favorite"));
        assertEquals(1, ((RecyclerView) favourites.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        screen.findViewById(R.id.favorite).performClick();
        assertFalse(VideoDatabase.getInstance().hasVideo(8, 0));

        delayBackgroundWork();
        screen.findViewById(R.id.download).performClick();
        // Downloads are stored under type 2 once the file has been saved, and the server's
        // download count rises by one.
        waitFor("download", () -> VideoDatabase.getInstance().hasVideo(8, 2));
        waitFor("download count", () -> server.video(8).get("download").getAsInt() == downloads + 1);
        // The saved file is named after the video's title.
        assertTrue(AppUtils.getVideoFile("Love letters").exists());
        DataActivity downloadsScreen = start(DataActivity.class, new Intent().putExtra("type", "Download"));
        assertTrue(texts(downloadsScreen.findViewById(R.id.recyclerView)).contains("Love letters"));
    }

    @Test
    public void backFromANotificationOpensHome() throws Exception {
        // Opened from a notification, back starts MainActivity and finishes the video screen.
        VideoScreen screen = open(2, true);
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
