/*
 * Shows a user card with a profile photo, name, bio, post and like counts, and links to social
 * profiles. bindUser must be called after construction to fill the views and attach click
 * listeners. A null user falls back to the one stored in PrefsManager. The floating button opens
 * LoginDialog when the stored user id is 0 and UploadDialog otherwise. The "more" view shows
 * UserProfileFragment as a dialog, which needs the activity to be an AppCompatActivity.
 */
package com.jaltenor.lateststatusvideo.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.fragments.UserProfileFragment;
import com.jaltenor.lateststatusvideo.models.video.User;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.util.PrefsManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class UserCardDialog extends Dialog {
    private TextView userNameView, bioView, postView, likesView, moreView;
    private ImageView youtubeIcon, instaIcon, snapIcon, profileImage;
    private FloatingActionButton loginFab;
    private User user;
    private Activity activity;

    public UserCardDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.row_user_card);
        // A transparent window background means only the layout's own background is drawn around
        // the card.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bindViews();
    }

    private void bindViews() {
        userNameView = findViewById(R.id.tv_user_name);
        bioView = findViewById(R.id.tv_user_bio);
        postView = findViewById(R.id.tv_user_post);
        likesView = findViewById(R.id.tv_user_likes);
        moreView = findViewById(R.id.tv_user_more);
        youtubeIcon = findViewById(R.id.iv_yt);
        instaIcon = findViewById(R.id.iv_insta);
        snapIcon = findViewById(R.id.iv_sc);
        profileImage = findViewById(R.id.iv_user_profile);
        loginFab = findViewById(R.id.fab_user_login);
    }

    /**
     * Every listener reads this.user when it is clicked, so calling bindUser again changes what
     * all of them act on.
     */
    public void bindUser(User user) {
        this.user = user;
        if (user == null) {
            this.user = PrefsManager.getInstance().getUser();
        }
        // The same ic_user drawable is shown while the image loads and when loading fails.
        Glide.with(activity).load(this.user.getProfile()).apply(RequestOptions.placeholderOf(R.drawable.ic_user))
                .apply(RequestOptions.errorOf(R.drawable.ic_user)).into(profileImage);
        userNameView.setText(this.user.getName());
        // An empty or null bio shows "Join Now" instead.
        bioView.setText(TextUtils.isEmpty(this.user.getBio()) ? "Join Now" : this.user.getBio());
        postView.setText(AppUtils.formatCount(this.user.getPost()));
        likesView.setText(AppUtils.formatCount(this.user.getLike()));

        // Each social icon opens its link only when one is set; otherwise it shows a toast that
        // names the missing profile.
        youtubeIcon.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(this.user.getYtLink())) {
                AppUtils.openSocialApp(activity, this.user.getYtLink(), view, "youtube");
            } else {
                Toast.makeText(activity, "User haven't set youtube Profile.", Toast.LENGTH_SHORT).show();
            }
        });
        instaIcon.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(this.user.getInstaLink())) {
                AppUtils.openSocialApp(activity, this.user.getInstaLink(), view, "insta");
            } else {
                Toast.makeText(activity, "User haven't set Instagram Profile.", Toast.LENGTH_SHORT).show();
            }
        });
        snapIcon.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(this.user.getScLink())) {
                AppUtils.openSocialApp(activity, this.user.getScLink(), view, "snap");
            } else {
                Toast.makeText(activity, "User haven't set Snapchat Profile.", Toast.LENGTH_SHORT).show();
            }
        });
        loginFab.setOnClickListener(view -> {
            // A stored user id of 0 is treated as not logged in, so login is offered before any
            // upload.
            if (PrefsManager.getInstance().getUserId() == 0) {
                new LoginDialog(activity).show();
            } else {
                new UploadDialog(activity).show();
            }
        });
        moreView.setOnClickListener(view -> {
            UserProfileFragment fragment = UserProfileFragment.newInstance(this.user);
            // The cast is needed to reach the support fragment manager; any other Activity type
            // throws ClassCastException here.
            fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), fragment.getTag());
        });
    }
}
