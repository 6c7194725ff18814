/*
 * Named group of videos, a title plus its Video list, used for the numbered and dynamic sections
 * of Explore.
 */
package com.jaltenor.lateststatusvideo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Cat {

    /**
     * Stays null when the JSON has no data key.
     */
    @Expose
    @SerializedName("data")
    private List<Video> data = null;
    @Expose
    @SerializedName("title")
    private String title;

    public List<Video> getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public void setData(List<Video> data) {
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
