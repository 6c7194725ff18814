/*
 * Holds one promoted app as Gson reads it from JSON: its name, icon, description and package.
 */
package com.jaltenor.lateststatusvideo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Another app promoted in the explore feed.
 */
public class Promote {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("icon")
    private String icon;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Named _package because package is a Java keyword; SerializedName still maps it to the JSON
     * key "package".
     */
    @Expose
    @SerializedName("package")
    private String _package;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String get_package() {
        return _package;
    }
}
