/*
 * Gson model for the getExplore reply, which bundles several sections for the given language id in
 * one object. Three numbered categories and a dynamic one each arrive as a Cat holding a title and
 * its videos. Special, portrait and trending are plain video lists, alongside dp and status
 * entries, a promote block and a list of strings.
 */
package com.jaltenor.lateststatusvideo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Explore {

    /**
     * Every list starts null and stays null when its key is missing, so callers must check before
     * iterating; an empty JSON array gives an empty list instead.
     */
    @Expose
    @SerializedName("data")
    private List<String> data = null;

    @Expose
    @SerializedName("cat_2")
    private Cat cat2;
    @Expose
    @SerializedName("cat_3")
    private Cat cat3;
    @Expose
    @SerializedName("dynamic")
    private Cat dynamic;
    /**
     * The field is named cat but maps to the JSON key cat_1; getCat and setCat expose it.
     */
    @Expose
    @SerializedName("cat_1")
    private Cat cat;
    @Expose
    @SerializedName("promote")
    private Promote promote;
    @Expose
    @SerializedName("special")
    private List<Video> special = null;
    @Expose
    @SerializedName("portrait")
    private List<Video> portrait = null;
    @Expose
    @SerializedName("trending")
    private List<Video> trending = null;
    @Expose
    @SerializedName("dp")
    private List<Dp> dp = null;
    @Expose
    @SerializedName("status")
    private List<Status> status = null;

    public Cat getCat() {
        return cat;
    }

    public Cat getCat2() {
        return cat2;
    }

    public Cat getCat3() {
        return cat3;
    }

    public List<String> getData() {
        return data;
    }

    public List<Dp> getDp() {
        return dp;
    }

    public Cat getDynamic() {
        return dynamic;
    }

    public List<Video> getPortrait() {
        return portrait;
    }

    public Promote getPromote() {
        return promote;
    }

    public List<Video> getSpecial() {
        return special;
    }

    public List<Status> getStatus() {
        return status;
    }

    public List<Video> getTrending() {
        return trending;
    }

    public void setCat(Cat cat) {
        this.cat = cat;
    }

    public void setCat2(Cat cat2) {
        this.cat2 = cat2;
    }

    public void setCat3(Cat cat3) {
        this.cat3 = cat3;
    }

    public void setDp(List<Dp> dp) {
        this.dp = dp;
    }

    public void setPortrait(List<Video> portrait) {
        this.portrait = portrait;
    }

    public void setSpecial(List<Video> special) {
        this.special = special;
    }

    public void setStatus(List<Status> status) {
        this.status = status;
    }

    public void setTrending(List<Video> trending) {
        this.trending = trending;
    }
}
