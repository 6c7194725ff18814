/*
 * Checks VideoDownloader's queue together with its notifications. The AsyncTask executor is
 * replaced by a list, so that no download runs until the test runs its task by hand. Two downloads
 * are started, a third is enqueued, and finishing the first must start the third. The finished
 * notification, keyed by the video id, must broadcast to LogReceiver when tapped.
 */
package com.jaltenor.lateststatusvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jaltenor.lateststatusvideo.activities.ThanksActivity;
import com.jaltenor.lateststatusvideo.receiver.LogReceiver;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.util.VideoDownloader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class DownloadTest extends AppTestBase {
    @Test
    public void queuedDownloadsStartAsOthersFinishAndTheirNotificationReachesTheReceiver() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Tasks collected here only run when the test calls run on them, which keeps both
        // downloads in progress until released.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ThanksActivity host = start(ThanksActivity.class, new Intent());
        VideoDownloader downloader = new VideoDownloader();
        downloader.startDownload(host, VideoScreenTest.video(4));
        downloader.startDownload(host, VideoScreenTest.video(5));
        downloader.enqueue(VideoScreenTest.video(3));
        // Only the two started downloads are counted; the enqueued third one waits outside this
        // list.
        assertEquals(2, downloader.getDownloads().size());
        NotificationManager notifications = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Download in progress", shadowOf(shadowOf(notifications).getNotification(4)).getContentText().toString());

        // The first held task belongs to video 4. Finishing it frees a slot, so the queued video 3
        // starts while video 5 keeps running.
        held.remove(0).run();
        waitFor("third download", () -> downloader.isDownloading("3"));
        assertTrue(!downloader.isDownloading("4") && downloader.isDownloading("5"));
        assertTrue(AppUtils.getVideoFile("Diwali wishes").exists());

        // Notification id 4 matches video 4's id, so its progress notification has been replaced
        // by the finished one.
        Notification done = shadowOf(notifications).getNotification(4);
        assertEquals("Downloaded Successfully", shadowOf(done).getContentText().toString());
        PendingIntent tap = done.contentIntent;
        assertTrue(shadowOf(tap).isBroadcastIntent());
        tap.send();
        Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(LogReceiver.class.getName(), delivered.getComponent().getClassName());
        // The tap's broadcast carries the video id as the "id" extra.
        assertEquals(4, delivered.getIntExtra("id", 0));
        // The tasks still held, for videos 5 and 3, are run so that none is left pending after the
        // test.
        held.forEach(Runnable::run);
    }
}
