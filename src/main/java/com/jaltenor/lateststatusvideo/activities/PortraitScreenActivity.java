/*
 * Shows a vertically paged, full-screen feed of videos that starts with the video passed in the
 * launching intent and grows with related videos fetched from the API. A ViewPagerLayoutManager
 * reports page changes, and the activity responds by starting the player in the first attached
 * child, releasing players when the playing page leaves or the activity pauses, and fetching more
 * related videos when the last page is reached. Share, download and like taps from the FeedAdapter
 * run inside a storage permission request. Each tap either queues a download through
 * VideoDownloader, whose listener later finishes the tapped action, or acts at once on the file in
 * downloadedPath.
 */
package com.jaltenor.lateststatusvideo.activities;

import android.Manifest;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.adapters.FeedAdapter;
import com.jaltenor.lateststatusvideo.interfaces.VideoActionListener;
import com.jaltenor.lateststatusvideo.models.ListItem;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.util.Logger;
import com.jaltenor.lateststatusvideo.util.VideoDownloader;
import com.jaltenor.lateststatusvideo.permission.PermissionRequest;
import com.jaltenor.lateststatusvideo.view.tread.PageChangeListener;
import com.jaltenor.lateststatusvideo.view.tread.PortraitCustomPlayer;
import com.jaltenor.lateststatusvideo.view.tread.ViewPagerLayoutManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PortraitScreenActivity extends BaseAdActivity {
    /**
     * Backing list shared with the FeedAdapter: the first item is added in onCreate, related
     * videos are appended after each fetch, and each addition is followed by notifyDataSetChanged;
     * it is cleared on back press.
     */
    private List<ListItem> videos = new ArrayList<>();
    private FeedAdapter pageAdapter;

    private RecyclerView pageList;
    private ViewPagerLayoutManager layoutManager;
    /**
     * Seed for the next related-videos fetch: first the intent's video, then replaced by the video
     * on the last page when the user reaches it.
     */
    private Video video;
    /**
     * Index of the page now playing; -1 means no page has been selected yet, so the first
     * onPageSelected for any position, including 0, passes the duplicate check.
     */
    private int currentPosition = -1;
    /**
     * Stays null until a download finishes; once set, later actions on that video share or post
     * this file instead of downloading again.
     */
    private String downloadedPath = null;

    /**
     * One downloader per activity; its map of downloads, looked up by the video id's string form,
     * drives both the queue check and observeDownload.
     */
    VideoDownloader downloader = new VideoDownloader();


    /**
     * Picks one of three outcomes from the downloader's state: a download already running for this
     * id only shows a toast, two or more tracked downloads put the item in the queue, and
     * otherwise the download starts at once; both of the latter attach the listener that finishes
     * the tapped action.
     */
    private void queueDownload(View view, Video item) {
        if (downloader.isDownloading(String.valueOf(item.getId()))) {
            Toast.makeText(this, "Please wait until video downloaded", Toast.LENGTH_SHORT).show();
        } else if (downloader.getDownloads().size() >= 2) {
            // at most two downloads run at once, further ones wait in the queue
            Toast.makeText(this, "Download Starting...", Toast.LENGTH_SHORT).show();
            downloader.enqueue(item);
            Toast.makeText(this, "Add in Queue", Toast.LENGTH_SHORT).show();
            // The listener is attached only if the id is already in getDownloads() at this point;
            // observeDownload does nothing otherwise.
            observeDownload(view, item);
        } else {
            Toast.makeText(this, "Download Starting...", Toast.LENGTH_SHORT).show();
            downloader.startDownload(this, item);
            observeDownload(view, item);
        }
    }

    /**
     * Looks up the player in the list's first attached child and starts it with
     * startVideoAfterPreloading; if the list or that child does not exist yet, it returns without
     * playing.
     */
    private void playVideoAt(int position) {
        if (pageList == null || pageList.getChildAt(0) == null) return;
        PortraitCustomPlayer player = pageList.getChildAt(0).findViewById(R.id.videoplayer);
        if (player != null) player.startVideoAfterPreloading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Precondition: the launching intent carries a Video under "data". It becomes the first
        // page and the seed for the first related fetch.
        video = (Video) getIntent().getSerializableExtra("data");
        pageList = findViewById(R.id.recyclerView);

        pageAdapter = new FeedAdapter(PortraitScreenActivity.this, videos);
        // The adapter reports play requests and item taps back here: a play request replays the
        // current page, and a tap goes to the permission-guarded onItemAction.
        pageAdapter.setScreenListener(new VideoScreen.PlayerListener() {
            @Override
            public void onPlayRequested() {
                playVideoAt(currentPosition);
            }

            @Override
            public void onItemAction(View view, Video item) {
                PortraitScreenActivity.this.onItemAction(view, item);
            }
        });
        // A vertical pager layout, so each swipe moves one whole page and is reported to the page
        // listener below.
        layoutManager = new ViewPagerLayoutManager(PortraitScreenActivity.this, RecyclerView.VERTICAL);
        pageList.setLayoutManager(layoutManager);
        pageList.setAdapter(pageAdapter);

        layoutManager.setPageListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int position, boolean bottom) {
                Logger.log(bottom + "     " + position + "   " + videos.size());
                // Selecting the page that is already playing is ignored, so its player is not
                // restarted.
                if (currentPosition == position) return;
                // Reaching the last page makes its video the seed and fetches its related videos,
                // so the feed keeps growing; with 5 items, for example, selecting position 4
                // triggers the fetch.
                if (position == videos.size() - 1) {
                    video = (Video) videos.get(position);
                    loadRelatedVideos();
                }
                playVideoAt(position);
                // Updated after playback starts, so onPageReleased can tell whether the page being
                // released is the one playing.
                currentPosition = position;
            }

            @Override
            public void onPageReleased(boolean isNext, int position) {
                // Only releasing the current page stops playback; releases reported for other
                // positions leave the players alone.
                if (currentPosition == position) Jzvd.releaseAllVideos();
            }

            @Override
            public void onInitComplete() {
                // Starts the first page once the layout manager reports that its initial layout is
                // done.
                playVideoAt(0);
            }
        });

        pageList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // When a view detaches whose source contains the URL now playing, and that player
                // is not full screen, all players are released so the page that left the screen
                // does not go on playing.
                Jzvd jzvd = view.findViewById(R.id.videoplayer);
                if (jzvd != null && Jzvd.CURRENT_JZVD != null && jzvd.jzDataSource != null && jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl())) {
                    Jzvd currentJzvd = Jzvd.CURRENT_JZVD;
                    if (currentJzvd != null && currentJzvd.screen != Jzvd.SCREEN_FULLSCREEN) {
                        Jzvd.releaseAllVideos();
                    }
                }
            }

            @Override
            public void onChildViewAttachedToWindow(View view) {
            }
        });

        // TYPE_TREND marks the item for the adapter's portrait layout; fetched related videos get the
        // same type.
        video.setType(ListItem.TYPE_TREND);
        // The intent's video is always the first item, so the list holds at least one page before
        // any fetch returns.
        videos.add(video);
        pageAdapter.notifyDataSetChanged();

        loadRelatedVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player whenever the activity goes to the background, so no video keeps
        // playing while it is hidden.
        Jzvd.releaseAllVideos();
    }

    public void loadRelatedVideos() {
        Logger.log(video.getId() + "");
        // Related videos are looked up by the app's current language id, the seed video's category
        // id and its own id, each sent as a string.
        ApiClient.getPrimaryApi().getRelated(String.valueOf(AppUtils.languageId), String.valueOf(video.getCategory().getId()), String.valueOf(video.getId()))
                .enqueue(new Callback<List<Video>>() {
                    @Override
                    public void onResponse(Call<List<Video>> call, Response<List<Video>> response) {
                        if (response.isSuccessful()) {
                            List<Video> videoList = response.body();
                            // Each result is tagged TYPE_TREND and appended after the existing
                            // pages, so pages already shown keep their positions; an unsuccessful
                            // status or a failed call leaves the list unchanged.
                            for (int i = 0; i < videoList.size(); i++) {
                                Video video = videoList.get(i);
                                video.setType(ListItem.TYPE_TREND);
                                videos.add(video);
                            }
                            pageAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Video>> call, Throwable t) {
                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow closes the activity; the call still falls through to the base handler.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    void initViews() {

    }

    @Override
    int getLayoutId() {
        // The activity's whole layout is the single RecyclerView that holds the pages.
        return R.layout.row_recyclerview;
    }

    /**
     * Entry point for taps on feed items; the storage permissions are requested first, and the
     * action itself runs in the callback passed to request.
     */
    public void onItemAction(View view, Video item) {
        new PermissionRequest(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}).request(() -> {
            // Until this video's file exists, a tapped share or download first downloads it; the
            // tapped view is kept so the finished download can complete that action. A like needs
            // no file.
            if (view.getId() != R.id.tv_likes && !AppUtils.getVideoFile(item.getTitle()).getPath().equals(downloadedPath)) {
                queueDownload(view, item);
            } else {
                switch (view.getId()) {

                    // Reached when this video's file already matches downloadedPath: the download
                    // is reported to the server, then the file is offered through a share chooser.
                    case R.id.tv_download:
                        sendAction("download", item);
                        if (downloadedPath != null) {
                            AppUtils.shareFile(PortraitScreenActivity.this, downloadedPath, null, "video/*");
                        } else {
                            Toast.makeText(PortraitScreenActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // The share buttons pass the existing file and the tapped view to the matching
                    // AppUtils share helper.
                    case R.id.ivv_whatsapp:
                        AppUtils.shareToWhatsapp(PortraitScreenActivity.this, downloadedPath, view, "video/*");
                        break;
                    case R.id.ivv_facebook:
                        AppUtils.shareToFacebook(PortraitScreenActivity.this, downloadedPath, view, "video/*");
                        break;
                    case R.id.ivv_instagram:
                        AppUtils.shareToInstagram(PortraitScreenActivity.this, downloadedPath, view, "video/*");
                        break;
                    // A like skips the file check above and only reports the action to the server.
                    case R.id.tv_likes:
                        sendAction("like", item);
                        break;
                }

            }

        });
    }

    /**
     * Sends a user action such as "download" or "like" for a video; both callbacks are empty, so
     * neither the result nor a failure changes anything on screen.
     */
    public void sendAction(String action, Video item) {
        ApiClient.getPrimaryApi().performAction(String.valueOf(AppUtils.languageId), "video", String.valueOf(item.getId()),
                action).enqueue(new Callback<Video>() {
            @Override
            public void onResponse(Call<Video> call, Response<Video> response) {
            }

            @Override
            public void onFailure(Call<Video> call, Throwable t) {
            }
        });

    }

    /**
     * Both view and item are captured by the listener, so the action that completes is the one for
     * the button tapped when the download was requested.
     */
    public void observeDownload(View view, Video item) {

        // The map is keyed by the id's string form, as the downloader stores it.
        if (downloader.getDownloads().size() > 0 && downloader.getDownloads().containsKey(String.valueOf(item.getId()))) {
            downloader.getDownload(String.valueOf(item.getId())).setListener(new VideoActionListener() {
                @Override
                public void onVideoRate(Video video, int rating) {
                    // Callbacks for videos other than the tapped item are ignored; they may arrive
                    // on a worker thread, so UI work is posted.
                    if (video.getId().equals(item.getId()))
                        runOnUiThread(() -> {

                        });
                }

                @Override
                public void onVideoSave(Video video) {
                    // In this listener onVideoSave only reports a failed download, as a toast.
                    if (video.getId().equals(item.getId()))
                        runOnUiThread(() -> {
                            Toast.makeText(PortraitScreenActivity.this, "Download Video Failed", Toast.LENGTH_SHORT).show();
                        });
                }

                @Override
                public void onVideoShare(Video video, String path) {
                    if (video.getId().equals(item.getId()))

                        runOnUiThread(() -> {
                            // The download notification id is the video id.
                            downloader.getDownload(String.valueOf(item.getId())).notificationManager.cancel(item.getId());
                            // A null path means no file was produced, so nothing more happens;
                            // otherwise the path is stored in downloadedPath, passed to
                            // scanMediaFile, and the tapped button's action runs.
                            if (path != null) {
                                downloadedPath = path;
                                AppUtils.scanMediaFile(PortraitScreenActivity.this, downloadedPath);
                                // Unlike onItemAction, a finished download started from the
                                // download button only shows a toast; it neither sends the
                                // "download" action nor opens a share chooser.
                                switch (view.getId()) {

                                    case R.id.tv_download:
                                        Toast.makeText(PortraitScreenActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                                        break;
                                    case R.id.ivv_whatsapp:
                                        AppUtils.shareToWhatsapp(PortraitScreenActivity.this, downloadedPath, view, "video/*");
                                        break;
                                    case R.id.ivv_facebook:
                                        AppUtils.shareToFacebook(PortraitScreenActivity.this, downloadedPath, view, "video/*");
                                        break;
                                    case R.id.ivv_instagram:
                                        AppUtils.shareToInstagram(PortraitScreenActivity.this, downloadedPath, view, "video/*");
                                        break;
                                }
                            }
                        });
                }
            });


        }


    }


    @Override
    public void onBackPressed() {
        // Jzvd.backPress() gets the back press first; the activity closes and clears its list only
        // when that call returns false.
        if (Jzvd.backPress()) return;
        super.onBackPressed();
        videos.clear();
    }
}
