/*
 * One item returned by the list endpoints, built by Gson from JSON and also used as a ListItem row
 * and a Serializable value. JSON fields cover media urls, counts, ids, language, category and the
 * posting User. isPortrait, type and the ad close callback are set only in code. getType returns
 * the stored type, so one Video class can act as different row kinds.
 */
package com.jaltenor.lateststatusvideo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jaltenor.lateststatusvideo.interfaces.AdsCloseListener;
import com.jaltenor.lateststatusvideo.models.video.User;

import java.io.Serializable;

public class Video extends ListItem implements Serializable {
    AdsCloseListener adsCloseListeners;
    @Expose
    @SerializedName("category")
    private Category category;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("thumb")
    private String thumb;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * Not annotated, so setPortrait fills it rather than the JSON when Gson reads only exposed
     * fields.
     */
    private boolean isPortrait;

    @Expose
    @SerializedName("view")
    private Integer view;
    @Expose
    @SerializedName("download")
    private Integer download;
    @Expose
    @SerializedName("language")
    private String language;
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("image")
    private String image;
    /**
     * Boxed counters are null when absent, so check them before unboxing or doing arithmetic.
     */
    @Expose
    @SerializedName("likes")
    private Integer likes;
    @Expose
    @SerializedName("done")
    private Integer done;

    @Expose
    @SerializedName("post")
    private User post;

    /**
     * Defaults to 0, which equals TYPE_VIDEO; after setType(TYPE_PORTRAIT), getType returns 5.
     */
    private int type = 0;

    public AdsCloseListener adsCloseListeners() {
        return adsCloseListeners;
    }

    public Category getCategory() {
        return category;
    }

    public Integer getDone() {
        return done;
    }

    public Integer getDownload() {
        return download;
    }

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }


    public String getLanguage() {
        return language;
    }

    public Integer getLikes() {
        return likes;
    }

    public User getPost() {
        return post;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Integer getView() {
        return view;
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    public void setAdsCloseListeners(AdsCloseListener adsCloseListeners) {
        this.adsCloseListeners = adsCloseListeners;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setDone(Integer done) {
        this.done = done;
    }

    public void setDownload(Integer download) {
        this.download = download;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public void setPortrait(boolean isPortrait) {
        this.isPortrait = isPortrait;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setView(Integer view) {
        this.view = view;
    }
}
