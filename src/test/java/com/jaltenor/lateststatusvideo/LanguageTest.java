/*
 * Drives the language picker through its RecyclerView. Clicks toggle rows, and the header text
 * counts the rows that are on. Continue either stores the selection and moves to MainActivity, or,
 * with nothing chosen, shows a toast and stores nothing. Each test seeds the language store first,
 * since the rows start from what was saved before the screen opened.
 */
package com.jaltenor.lateststatusvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltenor.lateststatusvideo.activities.LanguageActivity;
import com.jaltenor.lateststatusvideo.activities.MainActivity;
import com.jaltenor.lateststatusvideo.adapters.VideoDatabase;
import com.jaltenor.lateststatusvideo.models.Language;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LanguageTest extends AppTestBase {
    /**
     * Waits for the adapter to be attached before measuring and laying out at 1080x1920, so
     * findViewHolderForAdapterPosition returns bound rows instead of null.
     */
    private RecyclerView open(LanguageActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_languges);
        waitFor("languages", () -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void selectedLanguagesAreCountedSavedAndOpenHome() {
        // English is saved as already selected, so its row starts switched on.
        saveLanguages("2", "english");
        LanguageActivity activity = start(LanguageActivity.class, new Intent());
        RecyclerView list = open(activity);
        // Positions 0 and 2 are turned on here. The assertions below show them as hindi and tamil.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // the stored English turned off stays off when its row is bound again
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Rebinding every row and laying out again checks that the toggled state survives a fresh
        // bind and does not live only in the old views.
        list.getAdapter().notifyDataSetChanged();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("2 Language Selected.Tap another to select more",
                ((TextView) activity.findViewById(R.id.selected_language)).getText().toString());

        activity.findViewById(R.id.btn_continue).performClick();
        // Continue's work runs on the main looper, and idling runs it before the store is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Language> saved = VideoDatabase.getInstance().getLanguages();
        // Only the two rows left on are saved, in list order, and English is gone.
        assertEquals(2, saved.size());
        assertEquals("hindi", saved.get(0).getName());
        assertEquals("tamil", saved.get(1).getName());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void continuingWithNothingSelectedAsksForALanguage() {
        VideoDatabase.getInstance().clear();
        LanguageActivity activity = start(LanguageActivity.class, new Intent());
        RecyclerView list = open(activity);
        // Clicking the same row twice turns it on and then off again, so the selection is empty
        // when Continue is pressed.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.btn_continue).performClick();
        assertEquals("Please select at least One Language to Continues.", ShadowToast.getTextOfLatestToast());
        assertTrue(VideoDatabase.getInstance().getLanguages().isEmpty());
    }
}
