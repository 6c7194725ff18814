/*
 * Base type for rows of a mixed list: each subclass reports one of the TYPE_ constants from
 * getType so code can tell rows apart.
 */
package com.jaltenor.lateststatusvideo.models;

public abstract class ListItem {
    /**
     * The values cover 0 to 13 plus 15, all distinct; a new type needs an unused value such as 14
     * or 16 to stay distinguishable.
     */
    public static final int TYPE_LOADING = 1;
    public static final int TYPE_NO_DATA_LOAD = 2;
    public static final int TYPE_LAST_ITEM = 3;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_PORTRAIT = 5;
    public static final int TYPE_PORTRAIT_RELATED = 13;
    public static final int TYPE_TREND = 15;


    public static final int TYPE_DP = 11;

    public static final int TYPE_STATUS = 4;
    public static final int TYPE_VIEW = 6;

    public static final int TYPE_NATIVE_MAIN_ADS = 7;
    public static final int TYPE_NATIVE_INSIDE_ADS = 8;
    public static final int TYPE_NATIVE_SMALL_FEED_ADS = 9;
    public static final int TYPE_PROMOTE_ADS_MAIN = 10;
    public static final int TYPE_VIDEO_RELATED = 12;

    public abstract int getType();

}
