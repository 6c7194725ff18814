/*
 * Runs the upload dialog from start to finish: a signed-in user picks a video, a 10 MB file is
 * refused with a toast, and a 2 KB file is uploaded and registered on the backend server as video
 * 21, belonging to user 2 and not live. MediaStoreStandIn is registered under two authorities so
 * the app can turn the picked document URI into a file path. pick registers it and answers the
 * picker activity that the dialog started for result.
 */
package com.jaltenor.lateststatusvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jaltenor.lateststatusvideo.activities.MainActivity;
import com.jaltenor.lateststatusvideo.login.UploadDialog;
import com.jaltenor.lateststatusvideo.util.ApiClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class UploadTest extends AppTestBase {
    /** The device's media store: the picked document's id, then that video's file. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; pick sets this before
         * registering, so every query returns the latest picked file.
         */
        static File file;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A media query gets one row that pairs the queried id (args[0]) with the file's path;
            // any other authority gets the document id row, the same id that the picked URI
            // carries.
            if (uri.getAuthority().equals("media")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA});
                cursor.addRow(new Object[]{args[0], file.getPath()});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"document_id"});
            cursor.addRow(new Object[]{"video:42"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void signOut() {
        // Clears the user saved by the test so later tests start signed out.
        prefs().clearUser();
    }

    /**
     * Must follow a click that started the picker for result, since the picker intent is taken
     * from the next activity started for result and answered with RESULT_OK and the document URI.
     */
    private static void pick(Activity host, File video) {
        MediaStoreStandIn.file = video;
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "picked.documents");
        Intent picked = new Intent().setData(Uri.parse("content://picked.documents/document/video%3A42"));
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
    }

    @Test
    public void aPickedVideoIsCheckedUploadedAndRegisteredForReview() throws Exception {
        saveLanguages("1", "hindi");
        MainActivity main = start(MainActivity.class, new Intent());
        // With a user saved, showLoginDialog shows the upload dialog, which the cast below relies
        // on.
        prefs().saveUser(ApiClient.getPrimaryApi().login("ravi@example.com", "secret2").execute().body());
        main.showLoginDialog();
        UploadDialog dialog = (UploadDialog) ShadowDialog.getLatestDialog();

        File big = new File(main.getCacheDir(), "big.mp4");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 10485760 is 10 × 1024 × 1024 bytes, exactly 10 MB, and the toast shows that a file
            // of exactly that size is already refused.
            file.setLength(10485760);
        }
        dialog.findViewById(R.id.ll_upload_file).performClick();
        pick(main, big);
        ((EditText) dialog.findViewById(R.id.et_upload_title)).setText("Garba night");
        dialog.findViewById(R.id.btn_upload_file).performClick();
        assertEquals("Video File not allow for upload max size 10MB.", ShadowToast.getTextOfLatestToast());

        File small = new File(main.getCacheDir(), "small.mp4");
        try (FileOutputStream out = new FileOutputStream(small)) {
            out.write(new byte[2048]);
        }
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // pick answers the next activity started for result, and the first picker was already
        // answered, so this click must start the picker again.
        dialog.findViewById(R.id.btn_upload_file).performClick();
        pick(main, small);
        dialog.findViewById(R.id.btn_upload_file).performClick();
        waitFor("upload", () -> !dialog.isShowing());
        // The new video gets id 21 on the server, with the signed-in user's id 2 and live false,
        // so it is not published until reviewed.
        JsonObject added = server.video(21);
        assertEquals("Garba night", added.get("title").getAsString());
        assertEquals(2, added.get("user").getAsInt());
        assertFalse(added.get("live").getAsBoolean());
        assertTrue(added.get("url").getAsString().contains("/media/upload/video_"));
    }
}
