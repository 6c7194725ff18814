/*
 * JzvdStd player whose layout adds an extra overlay view and a row of social icons. startVideo
 * hides the overlay, the social row and the replay text, and onCompletion shows the overlay and,
 * outside fullscreen, the social row, so the two methods toggle the end screen for each playback.
 * The icons get no click listeners here, and the Wi-Fi prompt is bypassed by starting playback
 * directly.
 */
package com.jaltenor.lateststatusvideo.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jzvd.JzvdStd;

import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.activities.VideoScreen;

public class CustomPlayer extends JzvdStd {

    public LinearLayout socialContainer;
    public ImageView facebookIcon, whatsappIcon, instagramIcon;
    /**
     * Package-private and assigned in init, so it is null until init has run.
     */
    View extraView;
    private VideoScreen.PlayerListener listener;

    public CustomPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * jzvd's standard views plus this player's own.
     */
    @Override
    public int getLayoutId() {
        return R.layout.layout_custom_player;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // These ids must exist in layout_custom_player; otherwise findViewById returns null and
        // startVideo or onCompletion throws when it sets their visibility.
        extraView = findViewById(R.id.extraview);
        socialContainer = findViewById(R.id.ll_social);
        facebookIcon = findViewById(R.id.iv_facebook);
        whatsappIcon = findViewById(R.id.iv_whatsapp);
        instagramIcon = findViewById(R.id.iv_instagram);
    }

    /**
     * End state: extraView is shown, the social row too outside fullscreen, the replay text is
     * hidden, and then the listener is notified.
     */
    @Override
    public void onCompletion() {
        super.onCompletion();
        if (screen == SCREEN_FULLSCREEN)
            socialContainer.setVisibility(GONE);
        else socialContainer.setVisibility(VISIBLE);

        extraView.setVisibility(VISIBLE);

        replayTextView.setVisibility(GONE);
        if (listener != null) {
            listener.onPlayRequested();
        }
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        // The loading spinner is hidden once a seek finishes, whatever state super left it in.
        loadingProgressBar.setVisibility(GONE);
    }

    public void setListener(VideoScreen.PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void showWifiDialog() {
        // Marking the tip as shown and starting at once means no Wi-Fi dialog appears.
        WIFI_TIP_DIALOG_SHOWED = true;
        startVideo();
    }

    @Override
    public void startVideo() {
        super.startVideo();
        // Clearing the end-screen views after super.startVideo means a replay starts without the
        // overlay left by the previous onCompletion.
        extraView.setVisibility(GONE);
        socialContainer.setVisibility(GONE);
        replayTextView.setVisibility(GONE);
    }
}
