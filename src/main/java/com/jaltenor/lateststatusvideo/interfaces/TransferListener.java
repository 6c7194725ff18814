/*
 * Callback pair signalling that a transfer has started and finished.
 */
package com.jaltenor.lateststatusvideo.interfaces;

public interface TransferListener {

    void onStart();

    void onFinish();
}
