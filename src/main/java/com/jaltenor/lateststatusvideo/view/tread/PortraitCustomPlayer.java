/*
 * JzvdStd player for the portrait feed that keeps the standard top bar, bottom bar and bottom
 * progress bar hidden in each UI state it overrides, and adds a social and profile row. Clicks on
 * the player and on the registered row views go through super.onClick and then to a
 * VideoScreen.PlayerListener together with the Video set by setVideo, so setVideo must run before
 * the user can click. On completion the listener is asked to play next, and the Wi-Fi prompt is
 * bypassed by starting playback directly.
 */
package com.jaltenor.lateststatusvideo.view.tread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.activities.VideoScreen;
import com.jaltenor.lateststatusvideo.models.Video;

public class PortraitCustomPlayer extends JzvdStd {

    public LinearLayout portraitSocialLayout;
    public ImageView avatarImage, whatsappIcon, instagramIcon, facebookIcon, likesIcon;
    public TextView downloadText, likesText;
    public FrameLayout profileContainer;
    public Video video;
    /**
     * May stay null; each place that calls it checks first, so the player works without one.
     */
    private VideoScreen.PlayerListener listener;

    public PortraitCustomPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
        // INVISIBLE keeps the bottom bar's space in the layout, while GONE removes the top bar's.
        bottomContainer.setVisibility(INVISIBLE);
        topContainer.setVisibility(GONE);
    }

    @Override
    public void dissmissControlView() {
        // In the normal, error and auto-complete states nothing is hidden here, so those screens
        // keep what changeUiToNormal or the library showed.
        if (state != STATE_NORMAL
                && state != STATE_ERROR
                && state != STATE_AUTO_COMPLETE) {
            // View.post queues the hiding on the UI thread, so this method can be called from
            // outside it.
            post(() -> {
                bottomContainer.setVisibility(INVISIBLE);
                topContainer.setVisibility(INVISIBLE);
                startButton.setVisibility(INVISIBLE);
                if (clarityPopWindow != null) {
                    clarityPopWindow.dismiss();
                }
                // the bottom progress bar stays hidden outside the tiny window
                if (screen != SCREEN_TINY) {
                    bottomProgressBar.setVisibility(GONE);
                }
            });
        }
    }

    /**
     * jzvd's standard views plus this player's own.
     */
    @Override
    public int getLayoutId() {
        return R.layout.layout_portrait_player;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Hiding the bars right after super.init keeps them out of view before any state change
        // has run.
        bottomContainer.setVisibility(INVISIBLE);
        topContainer.setVisibility(GONE);
        bottomProgressBar.setVisibility(GONE);
        posterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // These ids must exist in layout_portrait_player; otherwise findViewById returns null and
        // the setVisibility or setOnClickListener calls below throw.
        portraitSocialLayout = findViewById(R.id.ll_portrait_social);
        portraitSocialLayout.setVisibility(VISIBLE);
        avatarImage = findViewById(R.id.iv_avatar);
        whatsappIcon = findViewById(R.id.ivv_whatsapp);
        instagramIcon = findViewById(R.id.ivv_instagram);
        facebookIcon = findViewById(R.id.ivv_facebook);
        downloadText = findViewById(R.id.tv_download);
        likesIcon = findViewById(R.id.ivv_likes);
        profileContainer = findViewById(R.id.fl_profile);
        likesText = findViewById(R.id.tv_likes);
        // Routing these clicks to this view sends them through onClick to the listener;
        // avatarImage, likesIcon and likesText get no click listener here.
        profileContainer.setOnClickListener(this);
        whatsappIcon.setOnClickListener(this);
        instagramIcon.setOnClickListener(this);
        facebookIcon.setOnClickListener(this);
        downloadText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The library handles its own views first, then the listener gets every click, standard
        // controls included; video is null if setVideo was never called.
        super.onClick(v);
        if (listener != null)
            listener.onItemAction(v, video);
    }

    @Override
    public void onClickUiToggle() {
        super.onClickUiToggle();
        // A tap on the player triggers the start button's click handler instead of revealing
        // controls, and the bars are hidden again whatever super set.
        startButton.performClick();
        bottomContainer.setVisibility(INVISIBLE);
        topContainer.setVisibility(GONE);

    }


    @Override
    public void onCompletion() {
        super.onCompletion();
        if (listener != null) {
            listener.onPlayRequested();
        }
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int posterImg, int bottomPro, int retryLayout) {
        topContainer.setVisibility(topCon);
        bottomContainer.setVisibility(bottomCon);
        startButton.setVisibility(startBtn);
        loadingProgressBar.setVisibility(loadingPro);
        posterImageView.setVisibility(posterImg);
        // The bottomPro argument is ignored so the bottom progress bar stays GONE in every state
        // set through here.
        bottomProgressBar.setVisibility(GONE);
        mRetryLayout.setVisibility(retryLayout);
    }

    public void setListener(VideoScreen.PlayerListener listener) {
        this.listener = listener;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    @Override
    public void showWifiDialog() {
        // Marking the tip as shown and starting at once means no Wi-Fi dialog appears.
        WIFI_TIP_DIALOG_SHOWED = true;
        startVideo();
    }

    @Override
    public void startVideoAfterPreloading() {
        startVideo();
    }

}
