/*
 * Callback with no arguments, run when an ad is closed.
 */
package com.jaltenor.lateststatusvideo.interfaces;

public interface AdsCloseListener {
    void onAdClosed();
}
