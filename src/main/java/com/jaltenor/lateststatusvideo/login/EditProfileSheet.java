/*
 * Shows a bottom sheet for editing the signed-in user's profile. bindUser fills the fields from a
 * User and installs the submit handler. That handler checks the name, locks the form with
 * showLoading, and sends text parts plus an optional compressed image through the primary API.
 * ProfileUpdateCallback then calls hideLoading, clears updating, and on success stores the
 * returned user and dismisses the sheet. A picked image arrives through the static
 * setProfileImage, which shares profileIcon, activity and selectedImageUri across all instances.
 * While updating is true, the back key only shows a toast.
 */
package com.jaltenor.lateststatusvideo.login;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.permission.PermissionRequest;
import com.jaltenor.lateststatusvideo.models.video.User;
import com.wang.avi.AVLoadingIndicatorView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class EditProfileSheet extends BottomSheetDialog {

    private LinearLayout parentLayout;
    private FrameLayout profileContainer;
    private ImageView closeButton;
    private Button updateButton;
    private EditText nameInput, bioInput, youtubeInput, instagramInput, soundcloudInput;
    /**
     * Static so the static setProfileImage can reach the icon of the most recently built sheet; it
     * is null until a sheet has run bindViews.
     */
    private static ImageView profileIcon;
    /**
     * Set by every constructor and read by setProfileImage and by ProfileUpdateCallback for its
     * toasts, so it always holds the activity of the newest sheet.
     */
    public static Activity activity;
    /**
     * Set only by setProfileImage and read at submit time; no code in this class clears it, so a
     * value set once stays in effect for later submits and later sheets.
     */
    public static Uri selectedImageUri;
    private LinearLayout validLoaderContainer;
    private AVLoadingIndicatorView loadingIndicator;
    private User user;
    /**
     * Package-private so ProfileUpdateCallback can clear it; true from submit until the callback
     * reports a result.
     */
    boolean updating = false;

    public EditProfileSheet(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.row_profile);
        // With cancel disabled, outside taps do not close the sheet; the back key is handled in
        // onKeyDown instead.
        setCancelable(false);

        bindViews();

        closeButton.setOnClickListener(v -> dismiss());
        // Until bindUser replaces this listener, the update button only closes the sheet.
        updateButton.setOnClickListener(view -> dismiss());
        profileContainer.setOnClickListener(view -> {
            // Asks for storage read and write access first, and opens the image picker only once
            // the request's callback runs.
            new PermissionRequest(activity, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }).request(() -> AppUtils.pickImage(activity));
        });
    }

    /**
     * Wraps each form value as a plain-text multipart part; an empty field still yields a part
     * holding an empty string.
     */
    private RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Static entry point for a chosen image: it shows the image in the current profileIcon and
     * remembers the URI for the next submit. When no sheet has bound its views, it does nothing,
     * and the URI is not stored either.
     */
    public static void setProfileImage(Uri uri) {
        if(profileIcon!=null) {
            Glide.with(activity).load(uri).into(profileIcon);
            selectedImageUri = uri;
        }
    }

    /**
     * Walks the view tree depth-first and sets every descendant of viewGroup, not just its direct
     * children, so nested inputs and the image container are covered too.
     */
    private void setChildrenEnabled(boolean enabled, ViewGroup viewGroup)
    {
        for (int i = 0; i < viewGroup.getChildCount(); i++)
        {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            if ((view instanceof ViewGroup)) {
                setChildrenEnabled(enabled, (ViewGroup)view);
            }
        }
    }

    /**
     * Package-private so ProfileUpdateCallback can restore the form; it undoes each step of
     * showLoading, including re-enabling every view under parentLayout.
     */
    final void hideLoading() {
        loadingIndicator.smoothToHide();
        validLoaderContainer.setVisibility(View.GONE);
        updateButton.setVisibility(View.VISIBLE);
        setChildrenEnabled(true, parentLayout);
    }

    private void bindViews() {
        parentLayout = findViewById(R.id.parent);
        profileContainer = findViewById(R.id.user_profile);
        closeButton = findViewById(R.id.iv_profile_close);
        profileIcon = findViewById(R.id.iv_profile_icon);
        nameInput = findViewById(R.id.et_profile_name);
        bioInput = findViewById(R.id.et_profile_bio);
        youtubeInput = findViewById(R.id.et_profile_yc);
        instagramInput = findViewById(R.id.et_profile_ic);
        soundcloudInput = findViewById(R.id.et_profile_sc);
        validLoaderContainer = findViewById(R.id.valid_loader_container);
        loadingIndicator = findViewById(R.id.valid_loading);
        updateButton = findViewById(R.id.btn_update_profile);
    }

    /**
     * Disables every view under parentLayout so the fields and the image picker cannot change
     * while a request is in flight.
     */
    private void showLoading() {
        loadingIndicator.smoothToShow();
        validLoaderContainer.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.GONE);
        setChildrenEnabled(false, parentLayout);
    }

    /**
     * Returns true for every key, so no key event reaches the dialog's default handling. Back
     * closes the sheet only while no update is running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(updating) {
                Toast.makeText(activity, "Updating in progress", Toast.LENGTH_SHORT).show();
                return true;
            }
            dismiss();
        }
        return true;
    }

    public void bindUser(User user) {
        this.user = user;
        // Falls back to the ic_user drawable both while loading and when the profile image fails
        // to load.
        Glide.with(activity).load(this.user.getProfile())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_user))
                .apply(RequestOptions.errorOf(R.drawable.ic_user))
                .into(profileIcon);
        nameInput.setText(this.user.getName());
        bioInput.setText(this.user.getBio());
        youtubeInput.setText(this.user.getYtLink());
        instagramInput.setText(this.user.getInstaLink());
        soundcloudInput.setText(this.user.getScLink());

        // Replaces the dismiss-only listener set in the constructor, so submitting works only
        // after bindUser has run.
        updateButton.setOnClickListener(v -> {
            String name = nameInput.getText().toString();
            String bio = bioInput.getText().toString();
            String youtube = youtubeInput.getText().toString();
            String insta = instagramInput.getText().toString();
            String sc = soundcloudInput.getText().toString();
            // Only the name is required; an empty name focuses that field and shows an error
            // without sending anything, and the other fields may stay empty.
            if(TextUtils.isEmpty(name)) {
                nameInput.requestFocus();
                nameInput.setError(this.getContext().getString(R.string.name_message));
                return;
            } else {
                nameInput.setError(null);
            }
            // Set before the request goes out so that onKeyDown blocks the back key until
            // ProfileUpdateCallback clears it.
            updating = true;
            showLoading();
            Map<String, RequestBody> map = new HashMap<>();
            map.put("name", toRequestBody(name));
            map.put("bio", toRequestBody(bio));
            map.put("yt_link", toRequestBody(youtube));
            map.put("insta_link", toRequestBody(insta));
            map.put("sc_link", toRequestBody(sc));

            // Reads the shared static URI once, so a change made during this click does not alter
            // which image is sent.
            Uri uri = selectedImageUri;
            if(uri!=null) {
                File file = LoginDialog.compressImageToFile(activity, uri);
                // The part key also carries the multipart file name
                map.put("image\"; filename=\"abcd.jpg\"", RequestBody.create(MultipartBody.FORM, file));
            }

            // The numeric id becomes a string by concatenation, for example 42 becomes "42". The
            // callback receives this sheet so it can restore or dismiss it.
            Call<User> call = ApiClient.getPrimaryApi().updateProfile(""+user.getId(), map);
            call.enqueue(new ProfileUpdateCallback(this));

        });
    }


}
