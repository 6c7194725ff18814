/*
 * Runs the app's launch sequence: it checks connectivity, fetches Firebase Remote Config values
 * into settings, and after a 100 ms delay calls loadData. loadData first sends a token request and
 * stores the derived AppController.seed. It then requests keywords, passing the id of the last
 * stored word, and saves the returned words and app config into localData and settings. From that
 * config it checks the package name and version, may show install or update dialogs, then marks
 * AdManager ready and routes to a category list, a single video, MainActivity or LanguageActivity,
 * depending on intent extras and stored languages. A failed request shows a retry button that runs
 * loadData again.
 */
package com.jaltenor.lateststatusvideo.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jaltenor.lateststatusvideo.AppController;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.interfaces.AdsCloseListener;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.models.VideoList;
import com.jaltenor.lateststatusvideo.models.Word;
import com.jaltenor.lateststatusvideo.util.AdManager;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.util.Logger;
import com.jaltenor.lateststatusvideo.util.SecureConfig;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseAdActivity {
    ImageView loaderView;
    ImageView refreshButton;
    TextView statusText;
    /**
     * Words already stored in localData; the id of the last one is sent as the wordID for the
     * keyword request, or "0" when none are stored.
     */
    List<Word> words = new ArrayList<>();
    private FirebaseRemoteConfig remoteConfig;

    /**
     * True only when an active network exists and reports itself connected; a null NetworkInfo,
     * meaning no active network, gives false.
     */
    private boolean hasNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // test for connection
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();

    }

    @Override
    void initViews() {
        loaderView = findViewById(R.id.loader);
        refreshButton = findViewById(R.id.refresh);
        statusText = findViewById(R.id.textView);

    }

    @Override
    int getLayoutId() {
        // requestWindowFeature is only honoured before the content view is set, so the no-title
        // and full-screen flags are applied together with returning the layout id.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the delayed call, so the first loadData sends the last stored word's id.
        words = localData.getWords();
        // The connectivity check below runs before this delayed load, which still starts whether
        // or not a network is present.
        new Handler().postDelayed(() -> {
            loadData((words.size() > 0) ? words.get(words.size() - 1).getId() : "0");
        }, 100);

        if (!hasNetworkConnection()) showNoInternetDialog();

        Glide.with(this).load(R.drawable.loader).into(loaderView);

        // Retry repeats loadData with the same word id rule and hides itself; the failure handlers
        // make it visible again.
        refreshButton.setOnClickListener(view -> {
            loadData((words.size() > 0) ? words.get(words.size() - 1).getId() : "0");
            refreshButton.setVisibility(View.GONE);
        });
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // The stored interval is in minutes: 60, for example, gives a minimum fetch interval of
        // 3600 seconds. The value used is the one an earlier loadData saved, since this runs
        // before the current load returns.
        configSettings.setMinimumFetchIntervalInSeconds(settings.getConfigInterval() * 60);
        remoteConfig.setConfigSettingsAsync(configSettings.build());
        // Only a successful fetch-and-activate copies the three values into settings, so on
        // failure the earlier values stay; the counter string must parse as an integer, or
        // parseInt throws NumberFormatException.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                settings.setInterstitialCounter(Integer.parseInt(remoteConfig.getString("interstial_ad_counter")));
                settings.setRatePop(remoteConfig.getString("rating_popup_vidclip"));
                settings.setBackAd(remoteConfig.getString("back_ad_vidclip"));
            }
        });
    }


    /**
     * Two chained requests: the keyword request starts only from the token call's success branch,
     * so it never runs without a fresh seed.
     */
    public void loadData(String wordID) {
        statusText.setText("Loading...");
        loaderView.setVisibility(View.VISIBLE);
        // The request sends AppController.message() hex-encoded by SecureConfig; the reply's token
        // is parsed back from hex, passed to AppController.access with 1, and the result is kept
        // in AppController.seed.
        ApiClient.getPrimaryApi().getToken(SecureConfig.toHex(AppController.message())).enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                if (response.isSuccessful()) {
                    AppController.seed = AppController.access(SecureConfig.parseHex(response.body().getToken()), 1);
                    Logger.log(AppController.seed + "");
                    ApiClient.getPrimaryApi().getKeywords(wordID).enqueue(new Callback<VideoList>() {
                        @Override
                        public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                            // Everything below uses this reply: new words go to localData, and ad
                            // flags, ad unit ids, the config interval and version data are copied
                            // into settings.
                            if (response.body() != null) {
                                VideoList videoList = response.body();
                                localData.insertWords(videoList.getData());
                                AppController.config = videoList.getConfig();
                                settings.setFbAds(AppController.config.isFbAds());
                                settings.setFbOnFail(AppController.config.isFbOnFail());
                                settings.setAdOnFail(AppController.config.isAdOnFail());
                                settings.setAof(AppController.config.isAof());

                                settings.setConfigInterval(AppController.config.getConfigInterval());
                                settings.setFbBanner(AppController.config.getFbBanner());
                                settings.setFbInterstitial(AppController.config.getFbInterstitial());
                                settings.setFbNative(AppController.config.getFbNativeFeed());
                                settings.setFbNativeInside(AppController.config.getFbNativeInside());

                                settings.setAdMobBanner(AppController.config.getAdMob_banner());
                                settings.setAdMobAofBanner(AppController.config.getAdMob_aof_banner());
                                settings.setAdMobInterstitial(AppController.config.getAdMob_interstitial());
                                settings.setAdMobAofInterstitial(AppController.config.getAdMob_aof_interstitial());
                                settings.setAdMobNativeFeed(AppController.config.getAdMob_native_feed());
                                settings.setAdMobNativeInside(AppController.config.getAdMob_native_inside());
                                settings.setAdmobBack(AppController.config.getAdmob_back());

                                settings.setLast(AppController.config.isLast());
                                settings.setAdsInterval(AppController.config.getAdsInterval());
                                settings.setBannerSize(AppController.config.isBannerSize());

                                int version = AppController.config.getVersion();
                                String packageName = AppController.config.getPackageName();

                                settings.setVersion(version);
                                settings.setPackageName(packageName);
                                // Force is reset before the version check, so it is true only when
                                // this run finds a mandatory update.
                                settings.setForce(false);
                                settings.setMessage(AppController.config.getMessage());
                                settings.setIgnoreVersion(AppController.config.getIgnoreVersion());

                                // A config package name that differs from the running app's shows
                                // the install dialog and returns before finish(), so the splash
                                // stays open.
                                if (!getPackageName().equals(packageName)) {
                                    showInstallPrompt = true;
                                    showInstallDialog(packageName);
                                    return;
                                }
                                int installedVersion = AppUtils.getVersionCode(getApplicationContext());
                                // Example: config version 12, installed version 10 and
                                // ignoreVersion 11 give mandatory true (10 < 11), so loading
                                // stops; with ignoreVersion 9 the update is optional and loading
                                // goes on. An equal or lower config version skips the dialog.
                                if (version > installedVersion) {
                                    forceUpdate = true;
                                    boolean mandatory = installedVersion < AppController.config.getIgnoreVersion();
                                    settings.setForce(mandatory);
                                    showUpdateDialog(mandatory);
                                    // a mandatory update keeps the splash open, an optional one lets loading go on
                                    if (mandatory) return;
                                }
                                // Ads are marked ready and start loading only after the package
                                // and version checks have passed.
                                AdManager.ready = true;
                                AdManager.getInstance().loadAds();
                                // A "cat_name" extra opens the video list for that category;
                                // cat_id, type and lang_id are copied across under new keys, and
                                // the intent is marked as coming from the splash.
                                if (getIntent().getStringExtra("cat_name") != null) {
                                    Intent intent = new Intent(SplashActivity.this, VideoListActivity.class);
                                    intent.putExtra("hint", getIntent().getStringExtra("cat_name"));
                                    intent.putExtra("event", getIntent().getStringExtra("cat_id"));
                                    intent.putExtra("from", "splash");
                                    intent.putExtra("type", getIntent().getStringExtra("type"));
                                    intent.putExtra("lang", getIntent().getStringExtra("lang_id"));
                                    startActivity(intent);
                                } else {
                                    // A "vid_id" extra fetches that video with the "show" action
                                    // and opens it in the player that matches its orientation.
                                    if (getIntent().getStringExtra("vid_id") != null) {
                                        String videoId = getIntent().getStringExtra("vid_id");
                                        ApiClient.getPrimaryApi().performAction(String.valueOf(AppUtils.languageId), "video", videoId,
                                                "show").enqueue(new Callback<Video>() {
                                            @Override
                                            public void onResponse(Call<Video> call, Response<Video> response) {
                                                // An unsuccessful status takes the same fallback
                                                // route as a network failure.
                                                if (response.isSuccessful()) {
                                                    Video video = response.body();

                                                    // A category tagged "portrait" forces portrait mode;
                                                    // otherwise the video's own isPortrait value decides
                                                    // between PortraitScreenActivity and VideoScreen.
                                                    if (video.getCategory().getTag().equals("portrait")) {
                                                        video.setPortrait(true);
                                                    }
                                                    Intent intent = null;
                                                    if (video.isPortrait()) {
                                                        intent = new Intent(SplashActivity.this, PortraitScreenActivity.class);
                                                    } else {
                                                        intent = new Intent(SplashActivity.this, VideoScreen.class);

                                                    }
                                                    intent.putExtra("data", video);
                                                    intent.putExtra("flag", true);
                                                    startActivity(intent);
                                                } else
                                                    onFailure(call, null);
                                            }

                                            @Override
                                            public void onFailure(Call<Video> call, Throwable t) {
                                                // With languages stored, the main screen opens once
                                                // the interstitial is closed; with none stored, the
                                                // user is sent to pick a language first.
                                                if (localData.getLanguages().size() > 0)
                                                    AdManager.getInstance().showInterstitial(true, false, new AdsCloseListener() {
                                                        @Override
                                                        public void onAdClosed() {
                                                            startActivity(new Intent(SplashActivity.this, MainActivity.class));

                                                        }
                                                    });
                                                else
                                                    startActivity(new Intent(SplashActivity.this, LanguageActivity.class));
                                            }
                                        });

                                    } else {
                                        // Same routing as a failed video fetch, used when neither
                                        // a category nor a video extra is given.
                                        if (localData.getLanguages().size() > 0)
                                            AdManager.getInstance().showInterstitial(true, false, new AdsCloseListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    startActivity(new Intent(SplashActivity.this, MainActivity.class));

                                                }
                                            });
                                        else
                                            startActivity(new Intent(SplashActivity.this, LanguageActivity.class));

                                    }
                                }
                            } else {
                                // An error status has no body: the same failure UI as onFailure
                                onFailure(call, null);
                                return;
                            }
                            // finish() is reached right after the routing calls, so for the video
                            // fetch and the interstitials the splash closes before their callbacks
                            // start the next screen.
                            finish();
                        }

                        @Override
                        public void onFailure(Call<VideoList> call, Throwable t) {
                            // Both failure handlers show the retry UI; this one also shows the
                            // install dialog again when the package name saved in settings differs
                            // from the app's.
                            loaderView.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.VISIBLE);
                            statusText.setText("Loading Failed!, Tap retry button to try again.");
                            if (!getPackageName().equals(settings.getPackageName())) {
                                showInstallPrompt = true;
                                showInstallDialog(settings.getPackageName());
                            }
                        }
                    });
                } else {
                    // A non-success token status takes the same path as a network failure.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                loaderView.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
                statusText.setText("Loading Failed!, Tap retry button to try again.");
            }
        });

    }

    /**
     * The dialog cannot be cancelled, so the user must choose: Retry runs loadData with the last
     * stored word id, and Exit finishes the activity.
     */
    public void showNoInternetDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Internet Error!");
        alertDialog.setMessage("Please check your data connection, We need internet connection to load data!");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Retry", (dialog, which) -> loadData((words.size() > 0) ? words.get(words.size() - 1).getId() : "0"));
        alertDialog.setNegativeButton("Exit", (dialog, which) -> finish());
        alertDialog.show();
    }
}
