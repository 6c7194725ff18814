/*
 * Drives the DP, Status and status-saver features of MainActivity's pager against the server.
 * fragment() gets a page's fragment from the pager adapter. page() selects the page, waits until
 * its list holds more than one row, and then lays it out so that its rows are bound. Likes,
 * copying, sharing and saving are each triggered by clicks on bound rows. Their outcomes are
 * checked in the local database, on the server, on the clipboard, in toasts and in files.
 */
package com.jaltenor.lateststatusvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaltenor.lateststatusvideo.activities.MainActivity;
import com.jaltenor.lateststatusvideo.adapters.VideoDatabase;
import com.jaltenor.lateststatusvideo.fragments.BaseListFragment;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.ui.saver.StatusSaverHelper;
import com.jaltenor.lateststatusvideo.util.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class DpStatusTest extends AppTestBase {
    private static Fragment fragment(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // instantiateItem on a page that already exists returns its fragment, so the test reaches
        // the same fragment that the pager shows.
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    private RecyclerView page(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = fragment(main, index).getView().findViewById(R.id.recyclerView);
        // More than one row is taken to mean that the server's items have arrived.
        waitFor("page " + index, () -> list.getAdapter().getItemCount() > 1);
        layout(list);
        return list;
    }

    @Test
    public void dpsAreLikedOnceAndDownloaded() throws Exception {
        saveLanguages("1", "hindi");
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView dps = page(main, 4);
        // The DP page holds three rows.
        assertEquals(3, dps.getAdapter().getItemCount());
        // The first row's DP id is read from the fragment's items, so that the server's like count
        // can be compared.
        int id = ((Video) ((BaseListFragment) fragment(main, 4)).items.get(0)).getId();
        int likes = serverDpLikes(id);
        RecyclerView.ViewHolder first = dps.findViewHolderForAdapterPosition(0);
        first.itemView.findViewById(R.id.like).performClick();
        TextView count = first.itemView.findViewById(R.id.like_counts);
        waitFor("like", () -> count.getText().toString().equals((likes + 1) + " Likes"));
        assertTrue(VideoDatabase.getInstance().hasLike(String.valueOf(id), "DP"));
        // A second click removes the like locally only: the server's count stays one above where
        // it began.
        first.itemView.findViewById(R.id.like).performClick();
        assertTrue(!VideoDatabase.getInstance().hasLike(String.valueOf(id), "DP"));
        assertEquals(likes + 1, serverDpLikes(id));

        first.itemView.findViewById(R.id.download).performClick();
        waitFor("saved", () -> "Saved to gallery!".equals(ShadowToast.getTextOfLatestToast()));
        // A saved DP is a PNG file in the app's folder.
        File[] saved = AppUtils.getAppDirectory(main).listFiles((dir, name) -> name.endsWith(".png"));
        assertTrue(saved.length > 0);

        // the folder can't be written: a DP download here and on the Explore page says so
        File folder = AppUtils.getAppDirectory(main);
        // The app folder is replaced by a plain file at the same path, so every later save there
        // fails. The finally block deletes that file again.
        for (File file : folder.listFiles()) file.delete();
        assertTrue(folder.delete() && folder.createNewFile());
        try {
            first.itemView.findViewById(R.id.download).performClick();
            waitFor("failure", () -> "Save Image Failed".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            // The Explore page is page 1. Its "Most Loved DPs" section has a nested list whose
            // rows have their own download button.
            RecyclerView row = exploreSection(page(main, 1), "Most Loved DPs").findViewById(R.id.recyclerView);
            layout(row);
            row.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download).performClick();
            waitFor("failure on Explore", () -> "Save Image Failed".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            folder.delete();
        }
    }

    private int serverDpLikes(int id) {
        return server.dp(id).get("likes").getAsInt();
    }

    @Test
    public void statusesAreLikedCopiedSharedAndSaved() {
        // Language "2" is stored before start, so the statuses page loads that language's texts.
        saveLanguages("2", "english");
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView statuses = page(main, 5);
        assertTrue(texts(statuses).contains("Be the reason someone smiles today"));
        RecyclerView.ViewHolder row = statuses.findViewHolderForAdapterPosition(0);
        String text = ((TextView) row.itemView.findViewById(R.id.status)).getText().toString();
        // The like count is shown as a bare number, so it is parsed to compare it with the value
        // after the click.
        int likes = Integer.parseInt(((TextView) row.itemView.findViewById(R.id.likes)).getText().toString());
        row.itemView.findViewById(R.id.favorite).performClick();
        TextView count = row.itemView.findViewById(R.id.likes);
        waitFor("like", () -> count.getText().toString().equals(String.valueOf(likes + 1)));

        row.itemView.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row.itemView.findViewById(R.id.share).performClick();
        // Sharing opens a dialog, and its text option starts a chooser whose wrapped intent
        // carries the status text.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_text).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        row.itemView.findViewById(R.id.download).performClick();
        // Saving a status shows its toast at once, with no server round trip to wait for.
        assertEquals("Saved to Gallery!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusSaverCopiesAWhatsAppStatusIntoTheAppFolder() throws Exception {
        saveLanguages("1", "hindi");
        MainActivity main = start(MainActivity.class, new Intent());
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        // Three files are written into the statuses folder, and only the image and the video are
        // expected to be listed.
        for (String name : new String[]{"a.jpg", "b.mp4", "notes.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(statuses, name))) {
                out.write(name.getBytes());
            }
        }
        java.util.List<com.jaltenor.lateststatusvideo.models.SavedStatus> found = AppUtils.listSavedStatuses(statuses);
        assertEquals(2, found.size());
        // The saver dialog opens at index 1 of the found list, and saving copies that status, by
        // its file name, into "Status Videos" in external storage.
        new StatusSaverHelper(main).showSaverDialog(found, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Status Videos/" + found.get(1).getFile().getName()).exists());
    }
}
