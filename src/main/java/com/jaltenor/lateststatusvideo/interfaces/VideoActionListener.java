/*
 * Receives share, rate and save actions on a Video, with a source string or list position.
 */
package com.jaltenor.lateststatusvideo.interfaces;

import com.jaltenor.lateststatusvideo.models.Video;

public interface VideoActionListener {
    void onVideoShare(Video video, String source);

    void onVideoRate(Video video, int position);

    void onVideoSave(Video video);
}
