/*
 * Plays a video in the player, fills in its title, counts, category and poster, and asks the
 * server for related videos. A tap on a related video calls play again on this same screen. play
 * is the single entry point for each video: it swaps the current video, clears the saved file path
 * and records the watch. Shares and the download go through onItemAction, which asks for storage
 * permission, downloads once through the screen's VideoDownloader and then hands the saved path to
 * share. sendAction reports likes and downloads to the server.
 */
package com.jaltenor.lateststatusvideo.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.adapters.FeedAdapter;
import com.jaltenor.lateststatusvideo.interfaces.VideoActionListener;
import com.jaltenor.lateststatusvideo.login.ReportVideoSheet;
import com.jaltenor.lateststatusvideo.login.UserCardDialog;
import com.jaltenor.lateststatusvideo.models.ListItem;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.permission.PermissionRequest;
import com.jaltenor.lateststatusvideo.util.AnalyticsLogger;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.util.VideoDownloader;
import com.jaltenor.lateststatusvideo.view.video.CustomPlayer;

import java.util.ArrayList;
import java.util.List;

import cn.jzvd.Jzvd;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plays one landscape video with its related videos below; a related video's tap plays it here.
 * The video is stored as watched when it opens, as favourite on the star, and as downloaded once
 * its file is saved.
 */
public class VideoScreen extends BaseAdActivity implements FeedAdapter.VideoClickListener {
    /**
     * The adapter is built on this same list object, so related results must go into this list for
     * the adapter to show them.
     */
    List<ListItem> videoList = new ArrayList<>();
    /**
     * Taken from the current video in play; it only chooses the analytics label, "portrait" or
     * "video".
     */
    boolean isPortrait;
    FeedAdapter videoAdapter;
    /**
     * The video on screen; play replaces it, and every button acts on whatever it holds when
     * tapped.
     */
    private Video video;
    /**
     * Set once the current video's file is saved; later actions share it instead of downloading.
     */
    private String downloadedPath;
    /**
     * Read from the "flag" extra; false when the extra is absent.
     */
    private boolean fromSplash;
    /**
     * One per screen; downloads are looked up by the video id as a string.
     */
    private final VideoDownloader downloader = new VideoDownloader();
    CustomPlayer player;
    TextView titleText, viewsText, likesText, categoryText, userName;
    ImageView userIcon, favoriteButton;
    View userContainer;

    /**
     * Used by the players: a finished video asks for a replay, an icon tap for its action.
     */
    public interface PlayerListener {
        void onPlayRequested();

        void onItemAction(View view, Video video);
    }

    @Override
    void initViews() {
        player = findViewById(R.id.videoplayer);
        titleText = findViewById(R.id.tv_title);
        viewsText = findViewById(R.id.tv_view);
        likesText = findViewById(R.id.tv_likes);
        categoryText = findViewById(R.id.tv_category);
        userName = findViewById(R.id.tv_user_name);
        userIcon = findViewById(R.id.iv_user_icon);
        userContainer = findViewById(R.id.fl_profile);
        favoriteButton = findViewById(R.id.favorite);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_video_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAds();
        fromSplash = getIntent().getBooleanExtra("flag", false);
        // These names must match the ones the opening screen gave its thumbnail and title, or the
        // shared-element transition cannot pair the views.
        ViewCompat.setTransitionName(player.posterImageView, "thumb");
        ViewCompat.setTransitionName(titleText, "title");

        RecyclerView relatedList = findViewById(R.id.rv_related);
        relatedList.setLayoutManager(new LinearLayoutManager(this));
        videoAdapter = new FeedAdapter(this, videoList, this);
        relatedList.setAdapter(videoAdapter);

        // A replay request is ignored here; an icon action from the player takes the same path as
        // the buttons below.
        player.setListener(new PlayerListener() {
            @Override
            public void onPlayRequested() {
            }

            @Override
            public void onItemAction(View view, Video item) {
                VideoScreen.this.onItemAction(view);
            }
        });
        player.facebookIcon.setOnClickListener(this::onItemAction);
        player.whatsappIcon.setOnClickListener(this::onItemAction);
        player.instagramIcon.setOnClickListener(this::onItemAction);
        // All of these buttons share one handler, and share tells them apart by view id.
        for (int id : new int[]{R.id.download, R.id.share, R.id.ivv_whatsapp, R.id.ivv_facebook, R.id.ivv_instagram}) {
            findViewById(id).setOnClickListener(this::onItemAction);
        }
        // The like goes straight to the server, and the count updates from its reply.
        findViewById(R.id.like).setOnClickListener(v -> sendAction("likes"));
        favoriteButton.setOnClickListener(v -> toggleFavorite());
        findViewById(R.id.iv_report).setOnClickListener(v -> {
            ReportVideoSheet sheet = new ReportVideoSheet(this);
            sheet.setVideo(video);
            sheet.show();
        });
        userContainer.setOnClickListener(v -> {
            UserCardDialog dialog = new UserCardDialog(this);
            // The container is only visible when the video has a poster, so getPost is set
            // whenever this runs.
            dialog.bindUser(video.getPost());
            dialog.show();
        });

        // The intent must carry a Video under "data"; without it play receives null and fails on
        // its first call.
        play((Video) getIntent().getSerializableExtra("data"));
    }

    void play(Video video) {
        this.video = video;
        isPortrait = video.isPortrait();
        // Cleared so that a file saved for the previous video is never shared for this one.
        downloadedPath = null;
        player.setUp(video.getUrl(), video.getTitle());
        Glide.with(this).load(video.getThumb()).apply(RequestOptions.placeholderOf(R.drawable.landscape)).into(player.posterImageView);
        player.startVideo();
        titleText.setText(video.getTitle());
        viewsText.setText(AppUtils.formatCount(video.getView()) + " Views");
        likesText.setText(AppUtils.formatCount(video.getLikes()) + " Likes");
        categoryText.setText(video.getCategory().getTitle());
        userContainer.setVisibility(video.getPost() != null ? View.VISIBLE : View.GONE);
        if (video.getPost() != null) {
            userName.setText(video.getPost().getName());
            Glide.with(this).load(video.getPost().getProfile()).apply(RequestOptions.placeholderOf(R.drawable.ic_user)).into(userIcon);
        }
        // The star shows whether the video is in the favourites (type 0); this check runs before
        // the watch is recorded as type 1.
        favoriteButton.setImageResource(localData.hasVideo(video.getId(), 0) ? R.drawable.tiktok_star_selected : R.drawable.tiktok_star_normal);
        // Re-inserting moves the video to the top of the watch history.
        localData.insertVideo(video, 1);
        AnalyticsLogger.logVideoView(String.valueOf(AppUtils.languageId), video.getTitle(), video.getCategory().getTitle(), isPortrait ? "portrait" : "video");
        // Related videos are requested by language, this video's category and its id; the callback
        // fills the list below.
        ApiClient.getPrimaryApi().getRelated(String.valueOf(AppUtils.languageId), String.valueOf(video.getCategory().getId()),
                String.valueOf(video.getId())).enqueue(new VideoListCallback(this));
    }

    @Override
    public void onVideoClick(Video video) {
        play(video);
    }

    private void toggleFavorite() {
        // Toggles membership in type 0 and sets the star to match, so tapping twice leaves the
        // favourites as they were.
        if (localData.hasVideo(video.getId(), 0)) {
            localData.deleteVideo(video.getId(), 0);
            favoriteButton.setImageResource(R.drawable.tiktok_star_normal);
        } else {
            localData.insertVideo(video, 0);
            favoriteButton.setImageResource(R.drawable.tiktok_star_selected);
        }
    }

    /**
     * Reports an action on this video. Only a "likes" reply changes the screen, taking the
     * server's count; failures are dropped without notice.
     */
    private void sendAction(String action) {
        ApiClient.getPrimaryApi().performAction(String.valueOf(AppUtils.languageId), "video", String.valueOf(video.getId()), action)
                .enqueue(new Callback<Video>() {
                    @Override
                    public void onResponse(Call<Video> call, Response<Video> response) {
                        if (response.isSuccessful() && response.body() != null && action.equals("likes")) {
                            video.setLikes(response.body().getLikes());
                            likesText.setText(AppUtils.formatCount(video.getLikes()) + " Likes");
                        }
                    }

                    @Override
                    public void onFailure(Call<Video> call, Throwable t) {
                    }
                });
    }

    /**
     * Every share and the download need the file first: the first tap downloads it, and the
     * finished download completes the tapped action.
     */
    private void onItemAction(View view) {
        // The callback only runs once both storage permissions are held; if they are refused,
        // nothing happens.
        new PermissionRequest(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}).request(() -> {
            // A file already saved for this video is shared at once, without a second download.
            if (downloadedPath != null) {
                share(view);
            } else if (downloader.isDownloading(String.valueOf(video.getId()))) {
                Toast.makeText(this, "Please wait until video downloaded", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Download Starting...", Toast.LENGTH_SHORT).show();
                // Captured so the listener keeps the video it downloaded even if a related video
                // starts playing meanwhile.
                Video item = video;
                downloader.startDownload(this, item);
                // The listener is set on the download that startDownload just registered under the
                // same id.
                downloader.getDownload(String.valueOf(item.getId())).setListener(new VideoActionListener() {
                    @Override
                    public void onVideoRate(Video v, int progress) {
                    }

                    @Override
                    public void onVideoSave(Video v) {
                        // In this listener onVideoSave is the failure path: all it does is show
                        // the failure toast.
                        runOnUiThread(() -> Toast.makeText(VideoScreen.this, "Download Video Failed", Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onVideoShare(Video v, String path) {
                        runOnUiThread(() -> {
                            // The download is recorded as type 2 even when the screen has moved on
                            // to another video.
                            localData.insertVideo(item, 2);
                            // If the user switched videos, the path belongs to the old one, so it
                            // is neither kept nor shared.
                            if (item != video) return;
                            downloadedPath = path;
                            AppUtils.scanMediaFile(VideoScreen.this, path);
                            // The server is told about the download before the tapped action
                            // completes.
                            sendAction("download");
                            // The view the user tapped decides what happens with the new file.
                            share(view);
                        });
                    }
                });
            }
        });
    }

    private void share(View view) {
        // Each share target has two ids, one per set of icons. Any other view only gets the
        // success toast: tapping R.id.download matches none of them.
        int id = view.getId();
        if (id == R.id.iv_whatsapp || id == R.id.ivv_whatsapp)
            AppUtils.shareToWhatsapp(this, downloadedPath, view, "video/*");
        else if (id == R.id.iv_facebook || id == R.id.ivv_facebook)
            AppUtils.shareToFacebook(this, downloadedPath, view, "video/*");
        else if (id == R.id.iv_instagram || id == R.id.ivv_instagram)
            AppUtils.shareToInstagram(this, downloadedPath, view, "video/*");
        else if (id == R.id.share)
            AppUtils.shareFile(this, downloadedPath, null, "video/*");
        else
            Toast.makeText(this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and frees the player when the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When the player consumes the back press itself, the screen stays open.
        if (Jzvd.backPress()) return;
        // Opened from a notification, there is no main screen beneath this one.
        if (fromSplash) startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
