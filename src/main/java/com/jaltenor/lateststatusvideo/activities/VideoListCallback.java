/*
 * Retrofit callback that rebuilds the video list of a VideoScreen from a server response. It tags
 * each video for portrait or standard related layout and, for non-portrait lists, interleaves
 * small native ad rows, then refreshes the screen's adapter. A network failure leaves the list and
 * adapter unchanged.
 */
package com.jaltenor.lateststatusvideo.activities;

import com.jaltenor.lateststatusvideo.models.HandleViews;
import com.jaltenor.lateststatusvideo.models.ListItem;
import com.jaltenor.lateststatusvideo.models.Video;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VideoListCallback implements Callback<List<Video>> {
    final VideoScreen screen;

    VideoListCallback(VideoScreen videoScreen) {
        this.screen = videoScreen;
    }

    @Override
    public void onResponse(Call<List<Video>> call, Response<List<Video>> response) {
        // The list is cleared even for an unsuccessful response, so an error status shows an empty
        // list after the notify below.
        screen.videoList.clear();
        if (response.isSuccessful()) {
            List<Video> list = response.body();
            // With an interval of 5 and 12 videos, ad rows go before indexes 5 and 10, giving 14
            // rows. The interval must be nonzero whenever the screen is not portrait.
            for (int i = 0; i < list.size(); i++) {
                Video video = list.get(i);
                // non-portrait lists get an extra ad row every getAdsInterval() items
                if (!screen.isPortrait && i != 0 && i % screen.settings.getAdsInterval() == 0) {
                    screen.videoList.add(new HandleViews(ListItem.TYPE_NATIVE_SMALL_FEED_ADS));
                }
                video.setPortrait(screen.isPortrait);
                video.setType(screen.isPortrait ? ListItem.TYPE_PORTRAIT_RELATED : ListItem.TYPE_VIDEO_RELATED);
                screen.videoList.add(video);
            }
        }
        screen.videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Call<List<Video>> call, Throwable t) {

    }
}
