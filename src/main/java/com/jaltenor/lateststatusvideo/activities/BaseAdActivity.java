/*
 * Base activity that each screen extends to get a shared layout setup, a banner ad waterfall,
 * sign-in result handling and several app-wide dialogs. onCreate loads the preferences and video
 * database singletons, inflates the layout from getLayoutId(), looks up the common views and then
 * calls initViews(), so subclasses can rely on those fields. loadAds() builds three banner views
 * whose listeners pass control to one another and then call hidePlaceholder() before adding the
 * winning view. onActivityResult routes picker and Google sign-in results to the login, profile
 * and upload dialogs, and registerUser posts the account to the server.
 */
package com.jaltenor.lateststatusvideo.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.CallbackManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.adapters.FeedAdapter;
import com.jaltenor.lateststatusvideo.adapters.VideoDatabase;
import com.jaltenor.lateststatusvideo.interfaces.TransferListener;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.AdManager;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.util.Logger;
import com.jaltenor.lateststatusvideo.util.PrefsManager;
import com.jaltenor.lateststatusvideo.login.EditProfileSheet;
import com.jaltenor.lateststatusvideo.login.UploadDialog;
import com.jaltenor.lateststatusvideo.login.LoginDialog;
import com.jaltenor.lateststatusvideo.models.ListItem;
import com.jaltenor.lateststatusvideo.models.video.User;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses supply the layout and their own view setup; everything else here depends on the views
 * of that layout having the shared ids.
 */
public abstract class BaseAdActivity extends AppCompatActivity {
    private com.google.android.gms.ads.AdView googleAofBanner;
    /**
     * Static, so it holds the manager from the most recently created activity; onActivityResult
     * forwards every result to it.
     */
    public static CallbackManager callbackManager;
    /**
     * Both flags are checked in onResume, so while they are set the matching dialog reappears each
     * time the screen comes back to the foreground.
     */
    public boolean showInstallPrompt = false, forceUpdate = false;
    public LinearLayout retryLayout, noDataLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    private LoginDialog loginDialog;
    /**
     * The adapter made in onCreate wraps this same list, so subclasses fill it and then notify the
     * adapter.
     */
    List<ListItem> items = new ArrayList<>();
    FeedAdapter adapter;
    PrefsManager settings;
    VideoDatabase localData;
    RecyclerView recyclerView;
    private com.google.android.gms.ads.AdView googleBanner;
    private AdView fbBanner;
    FrameLayout bannerContainer;
    TextView bannerPlaceholderView;


    /**
     * Called at the end of onCreate, after the layout, adapter and banner views are looked up.
     */
    abstract void initViews();

    abstract int getLayoutId();

    /**
     * Builds an anchored adaptive banner as wide as the screen in dp; for example 1080 px at
     * density 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Turns the banner height back into pixels, rounding to nearest: a 60 dp height at density
     * 2.75 gives 60 * 2.75 + 0.5 = 165.5, truncated to 165 px.
     */
    private int getAdHeight() {
        return (int) (getAdSize().getHeight() * getResources()
                .getDisplayMetrics().density + 0.5f);
    }

    /**
     * The listener's onStart signals success and onFinish signals failure; the returned user is
     * saved as the logged-in user before onStart runs.
     */
    public static void registerUser(User user, TransferListener transferListener) {

        ApiClient.getPrimaryApi().register(user.getName(), user.getUsername(), user.getPassword(), user.getType(), user.getProfile(),
                user.getYtLink(), user.getInstaLink(), user.getScLink()
        ).enqueue(new Callback<User>() {
            @Override
            public void onFailure(Call<User> call, Throwable t) {
                transferListener.onFinish();
            }

            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A non-2xx response is handled like a network failure, so the caller only ever
                // sees onFinish for either kind of error.
                if (response.isSuccessful()) {
                    User model = response.body();
                    PrefsManager.getInstance().saveUser(model);
                    transferListener.onStart();
                } else
                    onFailure(call, null);
            }
        });
    }

    /**
     * Removes children from the last index down so the remaining indices stay valid; clearing the
     * container first keeps only the banner added next.
     */
    private void hidePlaceholder() {
        bannerPlaceholderView.setVisibility(View.GONE);
        if (bannerContainer.getChildCount() != 0) {
            for (int i = bannerContainer.getChildCount() - 1; i >= 0; i--) {
                bannerContainer.removeViewAt(i);
            }
        }
    }

    /**
     * Needs the banner_container and tv_placeholder views and the settings from onCreate. With
     * Facebook ads on, the Facebook banner loads first and may fall back to the second AdMob unit;
     * otherwise the primary AdMob banner loads first and may fall back to Facebook.
     */
    public void loadAds() {
        // Reserves the adaptive banner height so the layout does not jump when an ad arrives.
        bannerPlaceholderView.getLayoutParams().height = getAdHeight();
        googleBanner = new com.google.android.gms.ads.AdView(this);
        googleAofBanner = new com.google.android.gms.ads.AdView(this);
        fbBanner = new AdView(this, settings.getFbBanner(), AppUtils.getBannerAdSize(this));
        fbBanner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // When Facebook is the first choice and fallback is enabled, this hands off to the
                // second AdMob banner; when Facebook was itself the fallback, isFbAds() is false
                // and the placeholder is just hidden.
                if (settings.isFbAds() && settings.isAdOnFail()) {
                    // the fallback AdMob banner is requested for this test device id
                    googleAofBanner.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());

                } else {
                    hidePlaceholder();
                }
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                hidePlaceholder();
                bannerContainer.addView(fbBanner);
            }


            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }


            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }
        });
        googleBanner.setAdUnitId(settings.getAdMobBanner());
        googleBanner.setAdSize(getAdSize());
        googleBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Logger.log("Banner Ad Failed - " + errorCode);
                // Facebook is tried here only as the second step, so its own error handler then
                // hides the placeholder.
                if (settings.isFbOnFail()) {
                    fbBanner.loadAd();
                } else {
                    hidePlaceholder();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.log("Banner Ad Loaded");
                hidePlaceholder();
                bannerContainer.addView(googleBanner);
            }
        });

        googleAofBanner.setAdUnitId(settings.getAdMobAofBanner());
        googleAofBanner.setAdSize(getAdSize());
        googleAofBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Logger.log("Banner AOF Ad Failed - " + errorCode);
                // reached only after the Facebook banner failed: each network is tried once
                hidePlaceholder();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.log("Banner AOF Ad Loaded");
                hidePlaceholder();
                bannerContainer.addView(googleAofBanner);
            }
        });

        // Starts the chain; the listeners above decide every later step.
        if (settings.isFbAds())
            fbBanner.loadAd();
        else
            googleBanner.loadAd(new AdRequest.Builder()
                    .build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Facebook SDK handle the results of its own login flow before the request codes
        // below are checked.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // 4242: result of the Google sign-in flow
        if (requestCode == 4242) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Logger.log(result.isSuccess() + "   " + result.getStatus());
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                // Accounts without a photo get a fixed default image URL.
                String photoUrl =
                        account.getPhotoUrl() != null ? account.getPhotoUrl().toString() :
                                "https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg";
                // The email becomes the username and the password stays empty; the type "google"
                // marks the account origin for the register call.
                User user = new User(account.getDisplayName(), account.getEmail(), "", "google", photoUrl, "",
                        "", "");

                // Registration runs only while the login dialog is on screen, since its loader and
                // dismiss are driven by the callbacks below.
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.showLoader();
                    registerUser(user, new TransferListener() {
                        @Override
                        public void onStart() {
                            loginDialog.hideLoader();
                            loginDialog.clearForms();
                            Toast.makeText(BaseAdActivity.this, "Login Successfully", Toast.LENGTH_SHORT).show();
                            loginDialog.dismiss();
                        }

                        @Override
                        public void onFinish() {
                            loginDialog.hideLoader();
                            Toast.makeText(BaseAdActivity.this,
                                    "Authentication Failed!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                Toast.makeText(this, "Authentication Failed!", Toast.LENGTH_SHORT).show();
            }
        }
        // A picked image is sent to both the profile editor and the login dialog through their
        // static setters.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                EditProfileSheet.setProfileImage(uri);
                LoginDialog.setProfileImage(uri);
            }
        }
        // A picked video goes to the upload dialog.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                UploadDialog.onVideoSelected(uri);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings must be set before setContentView and initViews, since loadAds and subclasses
        // read it.
        settings = PrefsManager.getInstance();
        localData=VideoDatabase.getInstance();
        setContentView(getLayoutId());
        callbackManager = CallbackManager.Factory.create();
        printHashKey();
        retryLayout = findViewById(R.id.ll_retry);
        noDataLayout = findViewById(R.id.ll_noDataFound);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        // Layouts without a RecyclerView simply get no adapter, so adapter stays null on those
        // screens.
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            adapter = new FeedAdapter(this, items);
            recyclerView.setAdapter(adapter);
        }
        bannerContainer = findViewById(R.id.banner_container);
        bannerPlaceholderView = findViewById(R.id.tv_placeholder);
        // Checked for null here because not every layout has a banner area.
        if (bannerPlaceholderView != null) {
            bannerPlaceholderView.getLayoutParams().height = getAdHeight();
        }

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Only the AdMob views are paused and resumed here; each may still be null if loadAds was
        // never called.
        if (googleBanner != null) {
            googleBanner.pause();
        }
        if (googleAofBanner != null) {
            googleAofBanner.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (googleBanner != null) {
            googleBanner.resume();
        }
        if (googleAofBanner != null) {
            googleAofBanner.resume();
        }
        // A forced update dialog is shown again on each resume, so leaving for the store and
        // returning brings it back.
        if (forceUpdate && settings.isForce()) {
            showUpdateDialog(settings.isForce());
        }
        if (showInstallPrompt) {
            showInstallDialog(settings.getPackageName());
        }

        super.onResume();

    }

    /**
     * The button label is chosen once when the dialog is built, but the click checks again whether
     * the package is installed, so it opens the app if it was installed meanwhile. The store link
     * uses the passed name, while the check and launch use the stored package name.
     */
    void showInstallDialog(String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Install Now!");
        builder.setMessage("We'r shutting down this app. Download our Latest app " + getString(R.string.app_name) + ".");
        builder.setCancelable(false);
        builder.setPositiveButton(AppUtils.isPackageInstalled(this
                , settings.getPackageName()) ? "Open" : "Install now", (d, i) -> {
            if (AppUtils.isPackageInstalled(this
                    , settings.getPackageName()))
                startActivity(getPackageManager().getLaunchIntentForPackage(settings.getPackageName()));
            else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                        packageName)));
            }
        });
        builder.show();
    }

    /**
     * A user id of 0 means nobody is logged in; the login dialog is kept in a field so
     * onActivityResult can reach it after Google sign-in.
     */
    public void showLoginDialog() {
        if (settings.getUserId() == 0) {
            loginDialog = new LoginDialog(this);
            loginDialog.show();
        } else {
            new UploadDialog(this).show();
        }
    }

    /**
     * Logs the Base64 SHA-1 digest of each signing certificate; any exception is swallowed so
     * onCreate continues.
     */
    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Logger.log(
                        "Hash Key - " + new String(Base64
                                .encode(md.digest(), 0)));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Every choice ends this activity: Rate Now marks the prompt as done and opens the store,
     * while Later may show an interstitial first and finishes once it is closed.
     */
    void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rate " + getString(R.string.app_name));
        builder.setMessage("If you enjoy using " + getString(R.string.app_name) + ", please " +
                "take a moment to rate it. Thanks for your support!");
        builder.setPositiveButton("Rate Now", (dialog, which) -> {
            AppUtils.openPlayStore(this, getPackageName());
            settings.setDontShowAgain(true);
            dialog.dismiss();
            finish();
        });
        builder.setNegativeButton("Later", (dialog, which) -> {
            if (settings.isBackAd()) {
                AdManager.getInstance().showInterstitial(new ThanksCloseListener(this, dialog));
            } else {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * With isForce the dialog has no Later button and cannot be cancelled, so the only way out is
     * the update button that opens the store chooser.
     */
    public void showUpdateDialog(boolean isForce) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.youAreNotUpdatedTitle));
        builder.setMessage(getString(R.string.youAreNotUpdatedMessage) + " " + getString(R.string.app_name) + " " + getString(R.string.youAreNotUpdatedMessage1) + settings.getMessage());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, (dialog, which) -> {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(Intent.createChooser(goToMarket, "Choose One"));
        });
        if (!isForce) {
            builder.setNegativeButton("Later", (dialog, which) -> dialog.dismiss());
        }
        builder.show();
    }

}
