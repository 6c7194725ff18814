/*
 * Holds the remote settings carried in a VideoList reply's config object, filled by Gson from the
 * keys named in each @SerializedName. It groups on/off switches, adMob_ and fb-prefixed ad unit
 * ids, counters and intervals, and app details such as name, color, version and package name.
 * Fields missing from the JSON keep Java defaults: false, 0, null, or the field's initializer.
 * Most fields are only read after parsing, and four have setters so code can override them in
 * memory.
 */
package com.jaltenor.lateststatusvideo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Config {

    /**
     * Boolean switches; a key absent from the JSON leaves the field false.
     */
    @Expose
    @SerializedName("ads")
    private boolean ads;
    @Expose
    @SerializedName("aof")
    private boolean aof;
    /**
     * Ad unit id strings, null when the JSON omits them.
     */
    @Expose
    @SerializedName("adMob_banner")
    private String adMob_banner;
    @Expose
    @SerializedName("adMob_big_banner")
    private String adMob_big_banner;
    @Expose
    @SerializedName("adMob_interstitial")
    private String adMob_interstitial;
    @Expose
    @SerializedName("adMob_native_feed")
    private String adMob_native_feed;
    @Expose
    @SerializedName("adMob_native_inside")
    private String adMob_native_inside;
    @Expose
    @SerializedName("adMob_aof_interstitial")
    private String adMob_aof_interstitial;
    @Expose
    @SerializedName("admob_back")
    private String admob_back;
    @Expose
    @SerializedName("adMob_aof_banner")
    private String adMob_aof_banner;
    @Expose
    @SerializedName("adOnFail")
    private boolean adOnFail;
    @Expose
    @SerializedName("adsCounter")
    private int adsCounter;
    @Expose
    @SerializedName("fbAds")
    private boolean fbAds;
    @Expose
    @SerializedName("nativeAds")
    private boolean nativeAds;
    @Expose
    @SerializedName("fbOnFail")
    private boolean fbOnFail;
    @Expose
    @SerializedName("fbInterstitial")
    private String fbInterstitial;
    @Expose
    @SerializedName("fbNativeBig")
    private String fbNativeBig;
    @Expose
    @SerializedName("fbNativeFeed")
    private String fbNativeFeed;
    @Expose
    @SerializedName("fbNativeInside")
    private String fbNativeInside;

    /**
     * The initializer survives parsing because Gson builds the object through the implicit no-arg
     * constructor, so a reply without configInterval yields 10, while an explicit 0 yields 0.
     */
    @Expose
    @SerializedName("configInterval")
    private int configInterval = 10;
    /**
     * Plain ints with no initializer, so absent keys read as 0.
     */
    @Expose
    @SerializedName("adsInterval")
    private int adsInterval;
    @Expose
    @SerializedName("interstitialCounter")
    private int interstitialCounter;
    /**
     * Descriptive fields for the app entry; color is kept as raw text and no format is checked
     * here.
     */
    @Expose
    @SerializedName("color")
    private String color;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("freshAds")
    private int freshAds;
    @Expose
    @SerializedName("img")
    private String img;
    /**
     * version and ignoreVersion are plain ints that this class never compares; absent keys give 0.
     */
    @Expose
    @SerializedName("version")
    private int version;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Gson matches the JSON key isLast to this field by name, and the getter is isLast() rather
     * than isIsLast().
     */
    @Expose
    @SerializedName("isLast")
    private boolean isLast;
    @Expose
    @SerializedName("fbBanner")
    private String fbBanner;
    @Expose
    @SerializedName("bannerSize")
    private boolean bannerSize;
    @Expose
    @SerializedName("packageName")
    private String packageName;
    @Expose
    @SerializedName("border")
    private boolean border;
    @Expose
    @SerializedName("ignoreVersion")
    private int ignoreVersion;
    @Expose
    @SerializedName("big")
    private boolean big;
    @Expose
    @SerializedName("force")
    private boolean force;

    public String getAdMob_aof_banner() {
        return adMob_aof_banner;
    }

    public String getAdMob_aof_interstitial() {
        return adMob_aof_interstitial;
    }

    public String getAdMob_banner() {
        return adMob_banner;
    }

    public String getAdMob_interstitial() {
        return adMob_interstitial;
    }

    public String getAdMob_native_feed() {
        return adMob_native_feed;
    }

    public String getAdMob_native_inside() {
        return adMob_native_inside;
    }

    public String getAdmob_back() {
        return admob_back;
    }

    public int getAdsInterval() {
        return adsInterval;
    }

    public String getColor() {
        return color;
    }

    public int getConfigInterval() {
        return configInterval;
    }

    public String getFbBanner() {
        return fbBanner;
    }

    public String getFbInterstitial() {
        return fbInterstitial;
    }

    public String getFbNativeFeed() {
        return fbNativeFeed;
    }

    public String getFbNativeInside() {
        return fbNativeInside;
    }

    public String getId() {
        return id;
    }

    public int getIgnoreVersion() {
        return ignoreVersion;
    }

    public int getInterstitialCounter() {
        return interstitialCounter;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersion() {
        return version;
    }

    public boolean isAdOnFail() {
        return adOnFail;
    }

    public boolean isAds() {
        return ads;
    }

    public boolean isAof() {
        return aof;
    }

    public boolean isBannerSize() {
        return bannerSize;
    }

    public boolean isBorder() {
        return border;
    }

    public boolean isFbAds() {
        return fbAds;
    }

    public boolean isFbOnFail() {
        return fbOnFail;
    }

    public boolean isLast() {
        return isLast;
    }

    /**
     * This and the three setters below overwrite the parsed value in memory only.
     */
    public void setAdOnFail(boolean adOnFail) {
        this.adOnFail = adOnFail;
    }

    public void setAdmob_back(String admob_back) {
        this.admob_back = admob_back;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
