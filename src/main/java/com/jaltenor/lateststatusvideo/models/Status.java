/*
 * One text status entry, parsed by Gson and also usable as a list row.
 */
package com.jaltenor.lateststatusvideo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Status extends ListItem {

    /**
     * Boxed id and likes are null if absent from the JSON, so unboxing them unchecked throws
     * NullPointerException.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("language")
    private String language;
    @Expose
    @SerializedName("likes")
    private Integer likes;

    public Integer getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public Integer getLikes() {
        return likes;
    }

    public String getStatus() {
        return status;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    /**
     * Fixed at TYPE_STATUS (4), unlike Video, whose type can be changed, so every Status row
     * reports the same kind.
     */
    @Override
    public int getType() {
        return TYPE_STATUS;
    }
}
