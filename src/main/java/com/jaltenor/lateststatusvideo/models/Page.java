/*
 * Gson model of the paging data returned with StatusList and VideoList: current and next page
 * numbers, items and total.
 */
package com.jaltenor.lateststatusvideo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Page {

    /**
     * Integer wrappers stay null when a key is absent, so check before unboxing; items can be read
     * but has no setter.
     */
    @Expose
    @SerializedName("current")
    private Integer current;
    @Expose
    @SerializedName("next")
    private Integer next;
    @Expose
    @SerializedName("items")
    private Integer items;
    @Expose
    @SerializedName("total")
    private Integer total;

    public Integer getCurrent() {
        return current;
    }

    public Integer getItems() {
        return items;
    }

    public Integer getNext() {
        return next;
    }

    public Integer getTotal() {
        return total;
    }

    public void setCurrent(Integer current) {
        this.current = current;
    }

    public void setNext(Integer next) {
        this.next = next;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

}
