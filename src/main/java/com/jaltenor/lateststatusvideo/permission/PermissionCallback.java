package com.jaltenor.lateststatusvideo.permission;

/**
 * Callback run by PermissionRequest once the requested permissions are available.
 */
public interface PermissionCallback {

    /**
     * Called with no arguments, so it carries no result and the implementor must already know what
     * was requested.
     */
    void onGranted();
}
