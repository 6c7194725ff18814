/*
 * Shows a bottom sheet where the user picks a video, gets a thumbnail frame pulled from it, enters
 * a title, and sends the video plus an optional thumbnail as a multipart upload. The picker is
 * launched through a storage permission request. The chosen Uri must come back through the static
 * onVideoSelected, which resolves a file path and switches the sheet from the pick view to the
 * title form. The activity, both paths and several views are static, so they always refer to the
 * most recently constructed dialog. While an upload runs, showLoader disables every view and the
 * uploading flag stops the back key from dismissing the sheet.
 */
package com.jaltenor.lateststatusvideo.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.interfaces.ProgressRequestBody;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.util.Logger;
import com.jaltenor.lateststatusvideo.permission.PermissionRequest;
import com.wang.avi.AVLoadingIndicatorView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadDialog extends BottomSheetDialog {
    TextView progressText;
    /**
     * Empty until onVideoSelected stores a resolved path; the upload click refuses to continue
     * while it is empty.
     */
    public static String videoPath = "";
    /**
     * Set by extractThumbnail and cleared when extraction fails; the thumbnail part is only added
     * when this is non-empty.
     */
    public static String thumbPath = "";
    boolean uploading = false;
    /**
     * Overwritten by each constructor, because the static methods that handle the picked video
     * need a Context and views without a dialog instance.
     */
    public static Activity activity;
    private static LinearLayout uploadFileLayout, uploadFieldLayout;
    private LinearLayout parentLayout, loaderContainer;
    private AVLoadingIndicatorView loadingIndicator;
    private static Button uploadButton;
    private EditText titleInput;
    private ImageView closeButton;

    public UploadDialog(Activity activity) {
        super(activity);
        UploadDialog.activity = activity;
        setContentView(R.layout.row_upload_files);
        setCancelable(false);
        bindViews();
        closeButton.setOnClickListener(view -> dismiss());
        // The callback given to request launches the video picker; the result is expected to come
        // back through onVideoSelected.
        uploadFileLayout.setOnClickListener(view -> new PermissionRequest(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}).request(() -> {
            AppUtils.pickVideo(activity);
        }));
        uploadButton.setOnClickListener(view -> {
            // The button text doubles as state: updateVideoView sets "Choose Video" when no video
            // is chosen, so a click then opens the picker instead of uploading.
            if (uploadButton.getText().equals("Choose Video")) {
                new PermissionRequest(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}).request(() -> {
                    AppUtils.pickVideo(activity);
                });
                return;
            }
            if (TextUtils.isEmpty(videoPath)) {
                // Puts the sheet back into the pick state before the toast.
                updateVideoView(null);
                Toast.makeText(activity, "Please select Video first.", Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(videoPath);
            // 10485760 is 10 × 1024 × 1024 bytes; because the check is <=, a file of exactly 10 MB
            // is rejected as well.
            long maxSize = 10485760;
            if (maxSize <= file.length()) {
                Toast.makeText(activity, "Video File not allow for upload max size 10MB.", Toast.LENGTH_LONG).show();
                return;
            }

            String videoName = titleInput.getText().toString();
            if (TextUtils.isEmpty(videoName)) {
                titleInput.requestFocus();
                titleInput.setError(getContext().getString(R.string.name_message));
                return;
            }
            titleInput.setError(null);
            // The part key also carries the filename of the multipart header
            Map<String, RequestBody> map = new HashMap<>();
            // The listener wraps this dialog so upload progress can be reported back to it.
            ProgressRequestBody fileBody = new ProgressRequestBody(file, "video", new UploadProgressListener(this));
            // The server therefore receives the part name "video" with the fixed filename
            // abcd.mp4, whatever the real file is called.
            map.put("video\"; filename=\"abcd.mp4\"", fileBody);

            if (!TextUtils.isEmpty(thumbPath)) {
                File thumbFile = new File(thumbPath);
                // The thumbnail is sent with the multipart/form-data media type instead of an
                // image type.
                RequestBody requestBody = RequestBody.create(MultipartBody.FORM, thumbFile);
                map.put("thumb\"; filename=\"abcd.jpg\"", requestBody);
            }

            // The flag and the loader are set before enqueueing, so the back key and every view
            // are locked for the whole request.
            uploading = true;
            showLoader();
            ApiClient.getSecondaryApi().uploadVideo(map).enqueue(new VideoUploadCallback(this, videoName, activity));
        });
    }

    /**
     * Grabs the frame nearest 1 microsecond and saves it as a hidden file named .IMG_Thumb.png,
     * overwriting the previous thumbnail. On failure the error is logged and thumbPath is cleared,
     * so no earlier video's thumbnail goes up.
     */
    private static void extractThumbnail(Context context, String path) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            Bitmap bitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
            String imagePath = AppUtils.getSaveDirectory(context).getPath() + File.separator + ".IMG_Thumb.png";
            thumbPath = AppUtils.saveBitmap(bitmap, imagePath);
            // Registers the saved image with the media scanner so that it is indexed like any
            // other media file.
            AppUtils.scanMediaFile(context, thumbPath);
        } catch (Exception e) {
            e.printStackTrace();
            thumbPath = "";
        } finally {
            if (retriever != null) {
                // release() declares IOException from API 33 on.
                try {
                    retriever.release();
                } catch (java.io.IOException ignored) {
                }
            }
        }
    }

    private void showLoader() {
        loadingIndicator.smoothToShow();
        loaderContainer.setVisibility(View.VISIBLE);
        uploadButton.setVisibility(View.GONE);
        setChildrenEnabled(false, parentLayout);
    }

    final RequestBody createTextBody(String text) {
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    /**
     * A null or empty path shows the pick layout. Otherwise it shows the title form and extracts
     * the thumbnail from the static videoPath rather than from the argument; onVideoSelected
     * passes that same value.
     */
    private static void updateVideoView(String path) {
        if (TextUtils.isEmpty(path)) {
            uploadFileLayout.setVisibility(View.VISIBLE);
            uploadFieldLayout.setVisibility(View.GONE);
            uploadButton.setText("Choose Video");
        } else {
            uploadFileLayout.setVisibility(View.GONE);
            uploadFieldLayout.setVisibility(View.VISIBLE);
            uploadButton.setText("Upload Video");
            extractThumbnail(activity, videoPath);
        }
    }

    /**
     * Depends on a dialog having been constructed first, because activity and the static views are
     * only assigned in the constructor.
     */
    public static void onVideoSelected(Uri videoUri) {
        videoPath = getPathFromUri(activity, videoUri);
        Logger.log(videoPath);
        updateVideoView(videoPath);
    }

    /**
     * Recurses into nested groups, so every descendant of the given layout is switched, not only
     * its direct children.
     */
    private void setChildrenEnabled(boolean enabled, ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            child.setEnabled(enabled);
            if ((child instanceof ViewGroup)) {
                setChildrenEnabled(enabled, (ViewGroup) child);
            }
        }
    }

    /**
     * Runs two queries. First it reads column 0 of the Uri's first row and keeps the text after
     * the last colon as a media ID: for example, "video:1234" gives "1234". With no colon,
     * lastIndexOf returns -1, so the whole string is kept. Then it looks up that ID in the
     * external video table and returns its DATA column.
     */
    public static String getPathFromUri(Activity activity, Uri uri) {
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String docId = cursor.getString(0);
        docId = docId.substring(docId.lastIndexOf(":") + 1);
        cursor.close();

        cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media._ID + " = ? ", new String[]{docId}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        cursor.close();

        return path;
    }

    /**
     * Reverses showLoader; the uploading flag is left as it is.
     */
    final void hideLoader() {
        loadingIndicator.smoothToHide();
        loaderContainer.setVisibility(View.GONE);
        uploadButton.setVisibility(View.VISIBLE);
        setChildrenEnabled(true, parentLayout);
    }

    /**
     * Must run before the constructor attaches listeners, and it reassigns the static views to
     * this dialog's layout.
     */
    private void bindViews() {
        parentLayout = findViewById(R.id.parent);
        closeButton = findViewById(R.id.iv_upload_close);
        uploadFileLayout = findViewById(R.id.ll_upload_file);
        uploadFieldLayout = findViewById(R.id.ll_upload_field);
        titleInput = findViewById(R.id.et_upload_title);
        progressText = findViewById(R.id.upload_progress);
        loaderContainer = findViewById(R.id.valid_loader_container);
        loadingIndicator = findViewById(R.id.valid_loading);
        uploadButton = findViewById(R.id.btn_upload_file);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (uploading) {
                Toast.makeText(activity, "Uploading in progress", Toast.LENGTH_SHORT).show();
            } else {
                if (uploadFileLayout.getVisibility() == View.VISIBLE) {
                    dismiss();
                } else {
                    updateVideoView(null);
                }
            }
        }
        return true;
    }
}
