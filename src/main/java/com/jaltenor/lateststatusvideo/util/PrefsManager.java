/*
 * Stores app settings and a cached user profile in the default SharedPreferences through one
 * process-wide instance. init must run once before getInstance, which otherwise returns null;
 * later init calls are ignored. The constructor creates one Editor that every writer reuses, and
 * each setter calls apply, so a new value is seen by getters at once and written to disk in the
 * background. Ad unit getters fall back to string resources when nothing was stored, which is why
 * the context is kept.
 */
package com.jaltenor.lateststatusvideo.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.models.video.User;

public class PrefsManager {
    /**
     * Not volatile; it is assigned only inside init.
     */
    static PrefsManager instance;
    /**
     * Shared editor: puts from any method stay pending until the next apply commits them together.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    /**
     * Used only to resolve default strings and the package name in getters.
     */
    private Context context;

    private PrefsManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.apply();
    }

    public static PrefsManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Only the first call builds the instance; the context of any later call is ignored.
        if (instance == null)
            instance = new PrefsManager(context);
    }

    public User getUser() {
        // Missing keys fall back to id 0, name "Admin", type "default", empty strings and zero
        // counters, which is also what getUser returns after clearUser.
        return new User(prefs.getInt("uid", 0),
                prefs.getString("uname", "Admin"),
                prefs.getString("utype", "default"),
                prefs.getString("uimage", ""),
                prefs.getString("ubio", ""),
                prefs.getInt("upost", 0),
                prefs.getInt("ulike", 0),
                prefs.getInt("uview", 0),
                prefs.getString("yt_link", ""),
                prefs.getString("in_link", ""),
                prefs.getString("sc_link", "")
        );
    }

    /**
     * Writes the eleven keys getUser reads and commits them with a single apply; the profile value
     * is stored under "uimage".
     */
    public void saveUser(User user) {
        editor.putInt("uid", user.getId());
        editor.putString("uname", user.getName());
        editor.putString("uimage", user.getProfile());
        editor.putString("ubio", user.getBio());
        editor.putString("utype", user.getType());
        editor.putInt("upost", user.getPost());
        editor.putInt("ulike", user.getLike());
        editor.putInt("uview", user.getView());
        editor.putString("yt_link", user.getYtLink());
        editor.putString("in_link", user.getInstaLink());
        editor.putString("sc_link", user.getScLink());
        editor.apply();
    }

    public int getUserId() {
        return prefs.getInt("uid", 0);
    }


    public void setLookedLangs(String looked_langs) {
        // Stored as a single string; getLookedLangs returns an empty string until this runs.
        editor.putString("looked_langs", looked_langs).apply();
    }

    public String getLookedLangs() {
        return prefs.getString("looked_langs", "");
    }

    public void setVersion(int version) {
        editor.putInt("version", version).apply();
    }

    public void setAdMobBanner(String adMobBanner) {
        editor.putString("adMob_banner", adMobBanner).apply();
    }

    public void setAdMobInterstitial(String adMobInterstitial) {
        editor.putString("adMob_interstitial", adMobInterstitial).apply();
    }

    public void setAdMobNativeFeed(String adMobNativeFeed) {
        editor.putString("adMob_native_feed", adMobNativeFeed).apply();
    }

    public void setAdMobNativeInside(String adMobNativeInside) {
        editor.putString("adMob_native_inside", adMobNativeInside).apply();
    }

    public void setAdMobAofBanner(String adMobAofBanner) {
        editor.putString("adMob_aof_banner", adMobAofBanner).apply();

    }

    public void setAdMobAofInterstitial(String adMobAofInterstitial) {
        editor.putString("adMob_aof_interstitial", adMobAofInterstitial).apply();

    }

    public void setBackAd(String backAd) {
        // Boolean.parseBoolean turns "true" in any letter case into true and anything else, null
        // included, into false; isBackAd reads the stored boolean.
        editor.putBoolean("backAd", Boolean.parseBoolean(backAd)).apply();

    }

    public void setAdOnFail(boolean adOnFail) {
        editor.putBoolean("adOnFail", adOnFail).apply();
    }

    public void setAdsInterval(int adsInterval) {
        editor.putInt("adsInterval", adsInterval).apply();
    }

    public void setBannerSize(boolean bannerSize) {
        editor.putBoolean("bannerSize", bannerSize).apply();
    }

    public void setFbBanner(String fbBanner) {
        editor.putString("fbBanner", fbBanner).apply();
    }

    public void setFbInterstitial(String fbInterstitial) {
        editor.putString("fbInterstitial", fbInterstitial).apply();
    }

    public void setFbNative(String fbNative) {
        editor.putString("fbNative", fbNative).apply();
    }

    public int getClicks() {
        return prefs.getInt("clicks", 0);
    }

    public void setClicks(int clicks) {
        editor.putInt("clicks", clicks).apply();
    }

    public void setFbNativeInside(String fbNativeInside) {
        editor.putString("fbNativeInside", fbNativeInside).apply();
    }

    public String getAdmobBack() {
        // A stored value wins; the resource string is returned until setAdmobBack runs.
        return prefs.getString("admob_back", context.getString(R.string.adMob_interstitial_onback));
    }

    public void setAdmobBack(String backAd) {
        editor.putString("admob_back", backAd).apply();
    }

    public void setFbAds(boolean fbAds) {
        editor.putBoolean("fbAds", fbAds).apply();
    }

    public String getAdMobBanner() {
        return prefs.getString("adMob_banner", context.getString(R.string.adMob_banner));
    }

    public void setFbOnFail(boolean fbOnFail) {
        editor.putBoolean("fbOnFail", fbOnFail).apply();
    }

    public String getAdMobInterstitial() {
        return prefs.getString("adMob_interstitial", context.getString(R.string.adMob_interstitial));
    }

    public void setForce(boolean isForce) {
        editor.putBoolean("isForce", isForce).apply();
    }

    public String getAdMobNativeFeed() {
        return prefs.getString("adMob_native_feed", context.getString(R.string.adMob_native_feed));
    }

    public void setIgnoreVersion(int ignore_version) {
        editor.putInt("ignoreVersion", ignore_version).apply();
    }

    public String getAdMobNativeInside() {
        return prefs.getString("adMob_native_inside", context.getString(R.string.adMob_native_inside));
    }

    public void setInterstitialCounter(int interstitialCounter) {
        editor.putInt("interstitialCounter", interstitialCounter).apply();
    }

    public String getAdMobAofBanner() {
        return prefs.getString("adMob_aof_banner", context.getString(R.string.adMob_aof_banner));
    }

    /**
     * Minutes between Remote Config fetches, as the server's config gives it.
     */
    public int getConfigInterval() {
        // Returns 60 until setConfigInterval stores a value.
        return prefs.getInt("configInterval", 60);
    }

    public void setConfigInterval(int configInterval) {
        editor.putInt("configInterval", configInterval).apply();
    }

    public void setInterval(int interval) {
        editor.putInt("interval", interval).apply();
    }

    public String getAdMobAofInterstitial() {
        return prefs.getString("adMob_aof_interstitial", context.getString(R.string.adMob_aof_interstitial));
    }

    public void setLast(boolean isLast) {
        editor.putBoolean("isLast", isLast).apply();
    }

    public boolean isAof() {
        return prefs.getBoolean("aof", false);
    }

    public void setAof(boolean aof) {
        editor.putBoolean("aof", aof).apply();
    }

    public boolean isBackAd() {
        return prefs.getBoolean("backAd", false);
    }

    public void setMessage(String message) {
        editor.putString("message", message).apply();
    }

    public boolean isAdOnFail() {
        return prefs.getBoolean("adOnFail", false);
    }

    public void setPackageName(String packageName) {
        editor.putString("packageName", packageName).apply();
    }

    public int getAdsInterval() {
        // Returns 4 until setAdsInterval stores a value.
        return prefs.getInt("adsInterval", 4);
    }

    public void setRatePop(String ratepop) {
        // Parsed like setBackAd, so any text other than "true" stores false, although isRatePop
        // reads true while the key is unset.
        editor.putBoolean("ratepop", Boolean.parseBoolean(ratepop)).apply();
    }

    public String getFbBanner() {
        return prefs.getString("fbBanner", context.getString(R.string.fb_banner));
    }

    public void setSubscribe(boolean subscribe) {
        editor.putBoolean("subscribe", subscribe).apply();
    }

    public String getFbInterstitial() {
        return prefs.getString("fbInterstitial", context.getString(R.string.fb_interstitial));
    }

    public String getFbNative() {
        return prefs.getString("fbNative", context.getString(R.string.fb_native_feed));
    }

    public boolean isBannerSize() {
        return prefs.getBoolean("bannerSize", false);
    }

    public String getFbNativeInside() {
        return prefs.getString("fbNativeInside", context.getString(R.string.fb_native_inside));
    }

    public boolean isFbAds() {
        return prefs.getBoolean("fbAds", false);
    }

    public boolean isFbOnFail() {
        return prefs.getBoolean("fbOnFail", false);
    }

    public boolean isForce() {
        return prefs.getBoolean("isForce", false);
    }

    public boolean isHome() {
        // Reads true until setHome stores a value.
        return prefs.getBoolean("home", true);
    }

    public void setHome(boolean fromMain) {
        editor.putBoolean("home", fromMain).apply();
    }

    public int getInterstitialCounter() {
        // Returns 3 until setInterstitialCounter stores a value.
        return prefs.getInt("interstitialCounter", 3);
    }

    public int getInterval() {
        // Returns 30 until setInterval stores a value.
        return prefs.getInt("interval", 30);
    }

    public String getMessage() {
        return prefs.getString("message", "");
    }

    public String getPackageName() {
        // Falls back to this app's own package name when none was stored.
        return prefs.getString("packageName", context.getPackageName());
    }

    public boolean isRatePop() {
        return prefs.getBoolean("ratepop", true);
    }

    public boolean isDontShowAgain() {
        return prefs.getBoolean("dontshowagain", false);
    }

    public void setDontShowAgain(boolean bool) {
        editor.putBoolean("dontshowagain", bool).apply();
    }

    public boolean isSubscribe() {
        // Reads true until setSubscribe stores a value.
        return prefs.getBoolean("subscribe", true);
    }

    public void clearUser() {
        // Removes exactly the eleven keys saveUser writes, then commits them with one apply, so
        // getUser returns its defaults afterwards.
        editor.remove("uid");
        editor.remove("uname");
        editor.remove("utype");
        editor.remove("uimage");
        editor.remove("ubio");
        editor.remove("upost");
        editor.remove("ulike");
        editor.remove("uview");
        editor.remove("yt_link");
        editor.remove("in_link");
        editor.remove("sc_link");
        editor.apply();
    }
}
