/*
 * Gson model holding a single id string read from the JSON key id.
 */
package com.jaltenor.lateststatusvideo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdditionalData {

    @Expose
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
