/*
 * Gson model for one dp entry: numeric id and like count, an image string and a language string.
 */
package com.jaltenor.lateststatusvideo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Dp {

    /**
     * Boxed Integer fields stay null when the JSON lacks the key, so unboxing them into int
     * without a check throws NullPointerException.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("likes")
    private Integer likes;
    @Expose
    @SerializedName("language")
    private String language;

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

}
