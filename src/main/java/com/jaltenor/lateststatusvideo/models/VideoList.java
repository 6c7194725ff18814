/*
 * Gson model of the reply shared by most listing endpoints: a Video list, paging data, a title, a
 * token string and a Config.
 */
package com.jaltenor.lateststatusvideo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoList {

    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("data")
    private List<Video> data = null;
    @Expose
    @SerializedName("page")
    private Page page;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * Null unless the reply carries a config object; getConfig does not create a default.
     */
    @Expose
    @SerializedName("config")
    private Config config;

    public Config getConfig() {
        return config;
    }

    public List<Video> getData() {
        return data;
    }

    public Page getPage() {
        return page;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public void setData(List<Video> data) {
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
