/*
 * Gson model for an error entry with a numeric code and a message; with no setters, values come
 * from deserialization, and an absent key leaves its field null.
 */
package com.jaltenor.lateststatusvideo.models.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Error implements Serializable {

    @Expose
    @SerializedName("code")
    private Integer code;
    @Expose
    @SerializedName("message")
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
