/*
 * Downloads videos on AsyncTasks and shows an ongoing progress notification for each video, then a
 * final notification whose tap sends a broadcast to LogReceiver. startDownload creates a
 * DownloadJob, starts it, and records it in activeDownloads under the video id as a string. Videos
 * added with enqueue wait in pendingVideos and start only when a running job reaches
 * onPostExecute. Progress, success and failure go to an optional VideoActionListener set on the
 * job. The map and the list are unsynchronized; they are changed in onPostExecute and onCancelled,
 * which AsyncTask runs on the main thread.
 */
package com.jaltenor.lateststatusvideo.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.interfaces.VideoActionListener;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.receiver.LogReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VideoDownloader {
    /**
     * Handled first-in first-out, since onPostExecute always takes element 0.
     */
    private List<Video> pendingVideos = new ArrayList<>();
    /**
     * Keyed by String.valueOf(video.getId()), so getDownload and isDownloading find a job only
     * when passed that id string.
     */
    private HashMap<String, DownloadJob> activeDownloads = new HashMap<>();

    // Enqueue
    public void enqueue(Video video) {
        // Does not start anything. A queued video waits until some running job finishes, so videos
        // queued while nothing is running stay pending.
        pendingVideos.add(video);
    }

    // Get Download Job
    public DownloadJob getDownload(String url) {
        return activeDownloads.get(url);
    }

    // Get All Downloads
    public HashMap<String, DownloadJob> getDownloads() {
        // Returns the live map rather than a copy, so changes made by callers affect which jobs
        // are tracked.
        return activeDownloads;
    }

    // Is Downloading
    public boolean isDownloading(String url) {
        return activeDownloads.containsKey(url);
    }

    // Start Download
    public void startDownload(Activity activity, Video video) {
        DownloadJob downloadJob = new DownloadJob(activity, video);
        downloadJob.start();
        // Stored under the same key that onPostExecute and onCancelled remove.
        activeDownloads.put(String.valueOf(video.getId()), downloadJob);
    }

    public class DownloadJob {

        Activity activity;
        Video video;
        DownloadAsyncTask task;
        public NotificationManager notificationManager;

        // Constructor
        DownloadJob(Activity activity, Video video) {
            this.activity = activity;
            this.video = video;
        }

        // Create Notification Channel for Oreo and above

        private void createChannel(NotificationManager manager) {

            // Only Required for Android Oreo and Above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Channel Name and Description
                String channelName = activity.getString(R.string.channel_name);
                String channelDescription = activity.getString(R.string.channel_description);

                // Set importance
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                // Create Channel
                NotificationChannel channel = new NotificationChannel("0", channelName, importance);
                // A channel with id "0" is used for both the progress and the final notification.
                // Creating it again with an existing id only updates it, so it is safe to call
                // this on every start and completion.
                channel.setDescription(channelDescription);
                channel.setSound(null, null);

                manager.createNotificationChannel(channel);
            }
        }

        /**
         * ------------------------------------------------------------------------------------------------
         * on Start Download Method
         */
        androidx.core.app.NotificationCompat.Builder builder;
        /**
         * Posts an ongoing notification at 0% under the video id, then runs the task on the video
         * URL. builder is kept in a field so that onProgressUpdate can reuse it.
         */
        void start() {

            // NotificationManager
            notificationManager = (NotificationManager) activity.getSystemService(
                    Context.NOTIFICATION_SERVICE);

            // Create NotificationChannel
            createChannel(notificationManager);

            // Create Notification
            builder = new androidx.core.app.NotificationCompat.Builder(
                    activity,
                    "0");
            // Priority 0 is the default priority. An ongoing notification cannot be swiped away
            // until onPostExecute replaces it.
            builder.setContentTitle(video.getTitle())
                    .setContentText("Download in progress")
                    .setSmallIcon(R.drawable.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo))
                    .setPriority(0)
                    .setProgress(100, 0, false)
                    .setOngoing(true)
                    .setSound(null)
                    .setOnlyAlertOnce(true);

            // Notify
            notificationManager.notify(video.getId(), builder.build());
            task = new DownloadAsyncTask();
            task.execute(video.getUrl());
        }

        /**
         * ------------------------------------------------------------------------------------------------
         * Download Task
         */
        private class DownloadAsyncTask extends AsyncTask<String, String, String> {

            /**
             * Set in onPreExecute on the main thread, before doInBackground opens the stream into
             * it.
             */
            File file;
            /**
             * Throttles notification updates. lastTime starts at 0, so the first progress call
             * makes millis far larger than 500.
             */
            long millis = 0;
            long lastTime;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Get the Video File
                file = AppUtils.getVideoFile(video.getTitle());
            }

            @Override
            protected String doInBackground(String... strings) {

                try {
                    // Create connection
                    URL url = new URL(strings[0]);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Asking for identity encoding stops transparent gzip, so the content length
                    // is the real byte count that the progress calculation needs.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.setRequestProperty("Connection", "close");
                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    // No request body: output on would turn the GET into a POST.
                    connection.setDoOutput(false);
                    // This is -1 when the server sends no length, and progress then stays 0.
                    int fileLength = connection.getContentLength();

                    // Input stream to read file
                    InputStream input = connection.getInputStream();

                    // Output stream to write file
                    FileOutputStream output = new FileOutputStream(file);
                    BufferedInputStream inputBuffered = new BufferedInputStream(input);

                    byte[] data = new byte[1024];

                    long total = 0;
                    // Starting at -1 makes the first computed value, even 0, get published.
                    int lastProgress = -1;

                    int count;
                    while ((count = inputBuffered.read(data)) != -1) {
                        // Write data to file
                        output.write(data, 0, count);
                        // total is a long, so total * 100 cannot overflow for large files; 512,000
                        // of 1,024,000 bytes gives 50.
                        total += count;

                        // Calculate Progress (0 while the server sends no length)
                        int progress = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;

                        // Send Progress
                        if (listener != null) {
                            // Runs after every buffer read on the background thread, even when the
                            // percentage has not changed.
                            listener.onVideoRate(video, progress);
                        }

                        // Publishes only when the whole percentage changes, so a file of known
                        // length sends at most 101 updates.
                        if (lastProgress != progress) {
                            publishProgress("" + progress);
                            lastProgress = progress;
                        }
                    }
                    // Closing streams
                    output.close();
                    inputBuffered.close();
                    input.close();

                    if (listener != null) {
                        // Called on the background thread with the path of the finished file.
                        listener.onVideoShare(video, file.getPath());
                    }

                    return "Downloaded Successfully";
                } catch (Exception e) {
                    // Any failure, whether in connecting or in reading, is logged and sent to
                    // onVideoSave. The returned text then becomes the body of the final
                    // notification.
                    Logger.log(e.getMessage());
                    if (listener != null) {
                        listener.onVideoSave(video);
                    }
                    return "Failed to downloading";
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                final int progress = Integer.parseInt(values[0]);
                Logger.log(progress + "");


                // With lastTime at 0, the first update only sets millis; the next update posts a
                // notification change. The posted runnable then resets millis and lastTime, so
                // later updates wait until more than 500 ms have passed.
                if (millis > 500) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        // Update Progresss
                        builder.setProgress(100, progress, false);
                        notificationManager.notify(video.getId(), builder.build());
                        lastTime = System.currentTimeMillis();
                        millis = 0;
                    });
                } else {
                    millis = new Date().getTime() - lastTime;
                }
            }

            /**
             * Runs on the main thread. It frees the slot, starts the next queued video, and
             * replaces the progress notification with a dismissible result under the same id.
             */
            @Override
            protected void onPostExecute(String message) {
                // Download Complete
                activeDownloads.remove(String.valueOf(video.getId()));

                // START NEXT DOWNLOAD IF NOT EMPTY
                if (!pendingVideos.isEmpty()) {
                    //noinspection ConstantConditions
                    startDownload(activity, pendingVideos.remove(0));
                }

                //Cancel Notification
                notificationManager.cancel(video.getId());

                // Pending Intent
                Intent intent = new Intent(activity, LogReceiver.class);
                // LogReceiver reads "id". Putting a Video as an extra requires Video to be
                // Parcelable or Serializable.
                intent.putExtra("id", video.getId());
                intent.putExtra("video_model", video);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // A request code based on the current time keeps each PendingIntent distinct, so
                // FLAG_UPDATE_CURRENT does not overwrite another video's extras.
                PendingIntent notificationIntent = PendingIntent.getBroadcast(activity,
                        (int) System.currentTimeMillis(),
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // Create Notification Channel if not created
                createChannel(notificationManager);

                // Create another Notification
                androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(activity,
                        "0");
                builder.setContentTitle(video.getTitle())
                        .setContentText(message)
                        .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(),
                                R.drawable.logo))
                        .setSmallIcon(R.drawable.logo)
                        .setContentIntent(notificationIntent)
                        .setOngoing(false)
                        .setSound(null)
                        .setDefaults(0)
                        .setOnlyAlertOnce(false);

                // Notify
                notificationManager.notify(video.getId(), builder.build());

            }

            /**
             * Untracks the job and removes its notification, but does not start the next queued
             * video.
             */
            @Override
            protected void onCancelled() {
                super.onCancelled();
                activeDownloads.remove(String.valueOf(video.getId()));
                notificationManager.cancel(video.getId());
            }
        }

        /**
         * ------------------------------------------------------------------------------------------------
         * Video Action Listener
         */

        public VideoActionListener listener;

        /**
         * The listener is read from the background thread during the download, so one set after
         * the download has begun misses any earlier callbacks.
         */
        public void setListener(VideoActionListener listener) {
            this.listener = listener;
        }
    }
}
