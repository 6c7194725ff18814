/*
 * Drives the account screens of MainActivity under Robolectric against the local backend server.
 * Each test opens the login dialog or a profile sheet, fills in fields, clicks, and then uses
 * waitFor until the server's answer shows up as a toast, a stored user in prefs, or a record on
 * the server. The @After method clears the stored user and the static Google, Facebook and offline
 * sign-in states. Without that, one test's sign-in would carry over into the next.
 */
package com.jaltenor.lateststatusvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.GraphRequest;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.jaltenor.lateststatusvideo.activities.MainActivity;
import com.jaltenor.lateststatusvideo.fragments.UserProfileFragment;
import com.jaltenor.lateststatusvideo.interfaces.EndlessScrollListener;
import com.jaltenor.lateststatusvideo.login.EditProfileSheet;
import com.jaltenor.lateststatusvideo.login.LoginDialog;
import com.jaltenor.lateststatusvideo.login.ReportVideoSheet;
import com.jaltenor.lateststatusvideo.login.UserCardDialog;
import com.jaltenor.lateststatusvideo.models.video.User;
import com.jaltenor.lateststatusvideo.util.ApiClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class AccountsTest extends AppTestBase {
    @After
    public void signOut() {
        // Each sign-in source is reset separately, because a test can leave a Google account, a
        // Facebook profile or offline mode switched on.
        prefs().clearUser();
        LoginButton.setSignedInProfile(null);
        GraphRequest.setOffline(false);
        GoogleSignInApi.Local.setSignedInAccount(null);
    }

    /**
     * The user is cleared before the dialog opens, so every call starts from a signed-out state,
     * even straight after a successful sign-in. The cast assumes that showLoginDialog shows the
     * most recent dialog.
     */
    private LoginDialog loginDialog(Activity host) {
        prefs().clearUser();
        ((MainActivity) host).showLoginDialog();
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(LoginDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Opens the register form and fills it in for meena@example.com. */
    private static void register(LoginDialog dialog, String confirmation) {
        // The register link must be clicked before typing, because the register fields are filled
        // only after that form has been switched to. The confirmation is passed in so that a test
        // can supply a mismatch.
        dialog.findViewById(R.id.tv_register).performClick();
        type(dialog, R.id.et_register_name, "Meena");
        type(dialog, R.id.et_register_email, "meena@example.com");
        type(dialog, R.id.et_register_password, "pass1234");
        type(dialog, R.id.et_register_confirm_password, confirmation);
    }

    /**
     * Writes a 2x2 all-red PNG into the activity's cache folder and returns its file Uri for use
     * as a profile picture. The quality of 100 has no effect for PNG, which is lossless.
     */
    private static Uri picture(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(new int[]{Color.RED, Color.RED, Color.RED, Color.RED}, 2, 2, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private MainActivity home() {
        // A language with id "1" is stored before MainActivity starts, so the activity opens with
        // a language already present in the database.
        saveLanguages("1", "hindi");
        return start(MainActivity.class, new Intent());
    }

    @Test
    public void loginChecksItsFieldsShowsTheServersMessageAndSignsIn() {
        LoginDialog dialog = loginDialog(home());
        // With both fields empty, the click is expected to set an error on the email field at
        // once, so no waitFor is needed here.
        dialog.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter a valid email.", ((EditText) dialog.findViewById(R.id.et_login_email)).getError().toString());

        type(dialog, R.id.et_login_email, "asha@example.com");
        type(dialog, R.id.et_login_password, "wrong-one");
        dialog.findViewById(R.id.btn_login).performClick();
        // The wrong-password answer arrives asynchronously from the server, so the looper is run
        // until the toast text matches.
        waitFor("error toast", () -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()));

        type(dialog, R.id.et_login_password, "secret1");
        dialog.findViewById(R.id.btn_login).performClick();
        // Id 1 is the id the server holds for this account. Reaching it proves that the user was
        // saved to prefs after the correct password was sent.
        waitFor("signed in", () -> prefs().getUserId() == 1);
        assertEquals("Asha", prefs().getUser().getName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void registerWithLinksAndPictureThenRefuseTheSameEmail() throws Exception {
        MainActivity main = home();
        LoginDialog dialog = loginDialog(main);
        // "pass123" differs from the "pass1234" typed as the password, so the confirmation check
        // fails locally before any request is made.
        register(dialog, "pass123");
        dialog.findViewById(R.id.btn_register).performClick();
        assertEquals("The passwords do not match.", ((EditText) dialog.findViewById(R.id.et_register_confirm_password)).getError().toString());

        type(dialog, R.id.et_register_confirm_password, "pass1234");
        ((CheckBox) dialog.findViewById(R.id.cb_option)).setChecked(true);
        type(dialog, R.id.et_register_yc, "https://youtube.example/meena");
        // The image is set through a static setter on LoginDialog rather than on the dialog
        // instance, and the register request picks it up from there.
        LoginDialog.setProfileImage(picture(main));
        dialog.findViewById(R.id.btn_register).performClick();
        waitFor("registered", () -> prefs().getUserId() != 0);
        // Checks the account as the server stored it: the typed link is saved, and the picture was
        // uploaded, so its path contains the upload folder.
        assertEquals("https://youtube.example/meena", server.user("meena@example.com").get("yt_link").getAsString());
        assertTrue(server.user("meena@example.com").get("profile").getAsString().contains("/media/upload/"));

        // Registering again with the same email must be refused by the server, so the test waits
        // for the refusal toast instead of a new user id.
        LoginDialog again = loginDialog(main);
        register(again, "pass1234");
        again.findViewById(R.id.btn_register).performClick();
        waitFor("refusal", () -> "An account for meena@example.com exists already.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void googleAndFacebookSignInGoThroughTheirStandIns() throws Exception {
        MainActivity main = home();
        loginDialog(main).findViewById(R.id.btn_google_login).performClick();
        // The Google button starts a sign-in activity for a result. Answering it with
        // RESULT_CANCELED is expected to give the failure toast at once.
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Authentication Failed!", ShadowToast.getTextOfLatestToast());

        GoogleSignInApi.Local.setSignedInAccount(new GoogleSignInAccount("Gita", "gita@example.com", null));
        // signed in with Google, but the server's registration answers with an error status
        LoginDialog failing = loginDialog(main);
        failing.findViewById(R.id.btn_google_login).performClick();
        // failNext is set after the click but before the result is delivered, so the registration
        // request that follows the OK result is the one that fails. The toast is reset so that the
        // earlier identical failure toast cannot satisfy the wait.
        server.failNext = 1;
        ShadowToast.reset();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        waitFor("failure toast", () -> "Authentication Failed!".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the loader overlay must be hidden again, not left covering the
        // dialog.
        assertEquals(View.GONE, failing.findViewById(R.id.rl_loader_container).getVisibility());

        loginDialog(main).findViewById(R.id.btn_google_login).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        waitFor("google user", () -> prefs().getUserId() != 0);
        assertEquals("google", prefs().getUser().getType());

        LoginDialog dialog = loginDialog(main);
        // No Facebook profile is signed in yet, so this click only yields the cancellation toast.
        dialog.findViewById(R.id.btn_google_facebook).performClick();
        assertEquals("Operation has been cancelled ! ", ShadowToast.getTextOfLatestToast());
        LoginButton.setSignedInProfile(new JSONObject("{\"id\":\"fb-77\",\"name\":\"Farah\",\"picture\":{\"data\":{\"url\":\"http://127.0.0.1:8089/media/user/1.png\"}}}"));
        // signed in, but the profile request can't reach Facebook
        GraphRequest.setOffline(true);
        dialog.findViewById(R.id.btn_google_facebook).performClick();
        // The offline profile request fails without reaching the server, so idling the main looper
        // once is enough before checking the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Authentication Failed!", ShadowToast.getTextOfLatestToast());
        GraphRequest.setOffline(false);
        dialog.findViewById(R.id.btn_google_facebook).performClick();
        // Once back online, the same click signs in, and the stored user takes its type and name
        // from the profile JSON set above.
        waitFor("facebook user", () -> "facebook".equals(prefs().getUser().getType()));
        assertEquals("Farah", prefs().getUser().getName());
    }

    @Test
    public void profileShowsPostsAndIsEditedAndReported() throws Exception {
        MainActivity main = home();
        // The user is fetched straight through the API and stored, so the profile opens as the
        // signed-in owner, not through the login dialog.
        User me = ApiClient.getPrimaryApi().login("asha@example.com", "secret1").execute().body();
        prefs().saveUser(me);
        me.setAuth(true);
        UserProfileFragment profile = UserProfileFragment.newInstance(me);
        profile.show(main.getSupportFragmentManager(), "profile");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView posts = profile.getView().findViewById(R.id.recyclerView);
        // The first page from the server holds six posts. layout then binds the rows so that their
        // texts can be read.
        waitFor("posts", () -> posts.getAdapter().getItemCount() == 6);
        layout(posts);
        assertTrue(texts(posts).contains("Tum Hi Ho love status"));
        // The fragment's private paging listener is read by reflection. With the whole list laid
        // out at 4000 px tall, a scroll of dy 50 reaches the end and asks for the next page.
        EndlessScrollListener paging = (EndlessScrollListener) field(profile, "scrollListener");
        paging.onScrolled(posts, 0, 50);
        waitFor("second page of posts", () -> posts.getAdapter().getItemCount() > 7);
        // at the top of the longer list a scroll asks for no further page yet
        int rows = posts.getAdapter().getItemCount();
        // Laid out only 400 px tall, the longer list shows just its top rows, so the same scroll
        // stays short of the end and the row count must not change.
        posts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        posts.layout(0, 0, 1080, 400);
        paging.onScrolled(posts, 0, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, posts.getAdapter().getItemCount());

        profile.getView().findViewById(R.id.ll_edit_profile).performClick();
        EditProfileSheet sheet = (EditProfileSheet) ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_profile_bio)).setText("Singer");
        // picked through a provider that has no file path for it
        Uri picked = FileProvider.getUriForFile(main, main.getPackageName() + ".provider", new File(picture(main).getPath()));
        EditProfileSheet.setProfileImage(picked);
        sheet.findViewById(R.id.btn_update_profile).performClick();
        waitFor("update", () -> "Profile Update Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Singer", server.user("asha@example.com").get("bio").getAsString());
        assertTrue(server.user("asha@example.com").get("profile").getAsString().contains("/media/upload/"));

        UserCardDialog card = new UserCardDialog(main);
        // The card is bound to the poster of test video 2 and must show that poster's name.
        card.bindUser(VideoScreenTest.video(2).getPost());
        card.show();
        assertEquals("Ravi", ((TextView) card.findViewById(R.id.tv_user_name)).getText().toString());
        // the other user's posts answered with an error status: the empty state, loading over
        server.failNext = 1;
        card.findViewById(R.id.tv_user_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The profile opened from the card is the last fragment that was added to the activity's
        // fragment manager.
        UserProfileFragment other = (UserProfileFragment) main.getSupportFragmentManager().getFragments().get(main.getSupportFragmentManager().getFragments().size() - 1);
        View empty = other.getView().findViewById(R.id.rl_noData), loading = other.getView().findViewById(R.id.loading_container);
        waitFor("empty state", () -> empty.getVisibility() == View.VISIBLE && loading.getVisibility() == View.GONE);
        // reported, and the sheet closed before the answer came
        int reports = server.reports.size();
        other.getView().findViewById(R.id.iv_report).performClick();
        other.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("user report", () -> "Report Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(reports + 1, server.reports.size());
        // The report names user 2, the poster of test video 2 whose profile was opened.
        assertEquals(2, server.reports.get(reports).get("user").getAsInt());
    }

    @Test
    public void aVideoIsReportedWithItsReason() throws Exception {
        MainActivity main = home();
        ReportVideoSheet sheet = new ReportVideoSheet(main);
        // A report sheet for test video 3: the chosen radio button and the typed reason are sent
        // when submitted.
        sheet.setVideo(VideoScreenTest.video(3));
        sheet.show();
        ((RadioButton) sheet.findViewById(R.id.rb_sexual)).setChecked(true);
        ((EditText) sheet.findViewById(R.id.et_upload_title)).setText("Not suitable");
        int reports = server.reports.size();
        sheet.findViewById(R.id.btn_report_submit).performClick();
        waitFor("video report", () -> server.reports.size() == reports + 1);
        // The rb_sexual choice is sent as type "1", and the report names the video's id, 3.
        assertEquals("1", server.reports.get(reports).get("type").getAsString());
        assertEquals(3, server.reports.get(reports).get("video").getAsInt());
    }
}
