/*
 * Gson model of the getStatuses reply: a page of Status entries, the Page metadata and a title.
 */
package com.jaltenor.lateststatusvideo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatusList {

    /**
     * Null, not empty, when the reply has no data key.
     */
    @Expose
    @SerializedName("data")
    private List<Status> data = null;
    @Expose
    @SerializedName("page")
    private Page page;
    @Expose
    @SerializedName("title")
    private String title;

    public List<Status> getData() {
        return data;
    }

    public Page getPage() {
        return page;
    }

    public String getTitle() {

        return title;
    }

    public void setData(List<Status> data) {
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
