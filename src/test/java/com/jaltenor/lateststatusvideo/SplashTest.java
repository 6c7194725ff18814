/*
 * Drives SplashActivity through each way it can leave the splash, against the local backend
 * server: a first run goes to the language screen, saved languages go home, a refused handshake or
 * an error status shows a retry button, no network shows an exit dialog, version or package
 * changes in the server config raise update or install prompts, and notification extras open a
 * video list or a video screen. Each test changes the server config, the saved preferences or
 * AppController.packageName before starting the splash, and restoreConfig sets them back
 * afterwards.
 */
package com.jaltenor.lateststatusvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenor.lateststatusvideo.activities.LanguageActivity;
import com.jaltenor.lateststatusvideo.activities.MainActivity;
import com.jaltenor.lateststatusvideo.activities.PortraitScreenActivity;
import com.jaltenor.lateststatusvideo.activities.SplashActivity;
import com.jaltenor.lateststatusvideo.activities.VideoListActivity;
import com.jaltenor.lateststatusvideo.activities.VideoScreen;
import com.jaltenor.lateststatusvideo.adapters.VideoDatabase;
import com.jaltenor.lateststatusvideo.models.Video;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SplashTest extends AppTestBase {
    /**
     * Runs after every test because several tests raise version or ignoreVersion or swap
     * packageName in the server config, and AppController.packageName is static, so either change
     * would otherwise carry into the next test.
     */
    @After
    public void restoreConfig() {
        server.config().addProperty("version", 1);
        server.config().addProperty("ignoreVersion", 1);
        server.config().addProperty("packageName", BackendServer.PACKAGE);
        AppController.packageName = BackendServer.PACKAGE;
    }

    /**
     * Waits until the splash has routed in one of three ways: it started an activity, it is
     * finishing, or it shows a dialog. Tests that expect only the retry button call start
     * directly, because that outcome matches none of these.
     */
    private SplashActivity splash(Intent intent) {
        SplashActivity splash = start(SplashActivity.class, intent);
        waitFor("routing", () -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing()
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return splash;
    }

    /**
     * AlertDialog puts its body text in the platform message view, so this reads the prompt text
     * of any dialog shown here.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstRunStoresTheConfigAndRoutesToTheLanguagesFromTheServer() {
        // The database is cleared so the words asserted below must have been fetched during this
        // run, and the counter is preset to 7 so the later value of 3 proves the splash replaced
        // it from the server.
        VideoDatabase.getInstance().clear();
        prefs().setInterstitialCounter(7);
        SplashActivity splash = splash(new Intent());
        Activity next = follow(splash);
        assertTrue(next instanceof LanguageActivity);
        assertEquals("100000000000000_2", prefs().getFbInterstitial());
        assertEquals(3, prefs().getInterstitialCounter());
        assertFalse(VideoDatabase.getInstance().getWords().isEmpty());
        RecyclerView list = next.findViewById(R.id.rv_languges);
        // The languages load after the screen starts, so the item count is only read once an
        // adapter is attached.
        waitFor("languages", () -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void storedLanguagesRouteHome() {
        // With a language already saved, the splash skips the language screen and goes straight to
        // MainActivity.
        saveLanguages("2", "english");
        assertTrue(follow(splash(new Intent())) instanceof MainActivity);
    }

    @Test
    public void refusedHandshakeShowsRetryWhichLoadsAgain() {
        // A package the server does not know leads to the refused handshake, so the splash shows
        // its failure text and the retry button instead of routing.
        AppController.packageName = "com.example.unknown";
        SplashActivity splash = start(SplashActivity.class, new Intent());
        View retry = splash.findViewById(R.id.refresh);
        waitFor("retry button", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals("Loading Failed!, Tap retry button to try again.", ((TextView) splash.findViewById(R.id.textView)).getText().toString());
        // The real package is restored before the click, so the retry's second load succeeds and
        // the splash goes on to start the next screen.
        AppController.packageName = BackendServer.PACKAGE;
        retry.performClick();
        waitFor("routing", () -> shadowOf(splash).peekNextStartedActivity() != null);

        // keywords answered with an error status show the same retry, and the splash stays
        server.failNext = 1;
        SplashActivity again = start(SplashActivity.class, new Intent());
        View retryAgain = again.findViewById(R.id.refresh);
        waitFor("retry after an error status", () -> retryAgain.getVisibility() == View.VISIBLE);
        // On an error status the splash stays open with its retry button rather than finishing.
        assertFalse(again.isFinishing());
    }

    @Test
    public void noNetworkOffersRetryAndExit() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, which raises the Internet Error
        // dialog at once without any server call.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = start(SplashActivity.class, new Intent());
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet Error!", shadowOf(dialog).getTitle().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's handling is posted to the main looper, so the looper is idled before
        // checking that the splash is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newerVersionAsksToUpdateAndOnlyAMandatoryOneHoldsTheSplash() {
        saveLanguages("1", "hindi");
        // With version 3 and ignoreVersion 2 the update is mandatory: the dialog has no Later
        // button, nothing is started, and the force flag is stored.
        server.config().addProperty("version", 3);
        server.config().addProperty("ignoreVersion", 2);
        SplashActivity splash = splash(new Intent());
        AlertDialog mandatory = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(mandatory).endsWith("Bug fixes."));
        assertEquals(View.GONE, mandatory.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertTrue(prefs().isForce());

        // Lowering only ignoreVersion to 1, with version still 3, makes the same update optional:
        // the splash routes on, the dialog offers Later, and the force flag is cleared.
        server.config().addProperty("ignoreVersion", 1);
        SplashActivity again = start(SplashActivity.class, new Intent());
        waitFor("routing", () -> shadowOf(again).peekNextStartedActivity() != null);
        Button later = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Later", later.getText().toString());
        assertFalse(prefs().isForce());
    }

    @Test
    public void anotherPackageInTheConfigStopsAtTheInstallPrompt() {
        // A packageName other than the app's own makes the splash stop at an install prompt, and
        // its positive button opens the store page for that package.
        server.config().addProperty("packageName", "com.example.newapp");
        SplashActivity splash = splash(new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(dialog).startsWith("We'r shutting down this app."));
        assertEquals("Install now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.newapp", shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationExtrasOpenTheirCategoryOrVideo() {
        // Category extras open VideoListActivity, with cat_id passed on as event, lang_id as lang,
        // and from set to splash.
        Intent category = new Intent().putExtra("cat_name", "Festival").putExtra("cat_id", "3")
                .putExtra("type", "category").putExtra("lang_id", "2");
        Intent list = shadowOf(splash(category)).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("3", list.getStringExtra("event"));
        assertEquals("splash", list.getStringExtra("from"));
        assertEquals("2", list.getStringExtra("lang"));

        SplashActivity landscape = splash(new Intent().putExtra("vid_id", "4"));
        // splash() also returns when the splash is finishing or showing a dialog, so this waits
        // for the video intent itself.
        waitFor("video", () -> shadowOf(landscape).peekNextStartedActivity() != null);
        Intent video = shadowOf(landscape).getNextStartedActivity();
        assertEquals(VideoScreen.class.getName(), video.getComponent().getClassName());
        assertEquals("Diwali wishes", ((Video) video.getSerializableExtra("data")).getTitle());
        // The flag extra is true because the video was opened from notification extras;
        // VideoScreen reads it when going back.
        assertTrue(video.getBooleanExtra("flag", false));

        // Video 11 opens the portrait player instead of VideoScreen.
        SplashActivity portrait = splash(new Intent().putExtra("vid_id", "11"));
        waitFor("video", () -> shadowOf(portrait).peekNextStartedActivity() != null);
        assertEquals(PortraitScreenActivity.class.getName(), shadowOf(portrait).getNextStartedActivity().getComponent().getClassName());
    }
}
