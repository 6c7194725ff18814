/*
 * Finishes a video upload in two steps. The first response carries the uploaded file's thumb and
 * url. These are sent again with the user id and chosen name as text parts through uploadVideo,
 * which creates the video entry. Every failure or non-success status in either step clears
 * uploading, hides the loader and shows a failure toast. Only a successful second step shows the
 * confirmation and dismisses the UploadDialog. Each response body is logged as pretty-printed
 * JSON.
 */
package com.jaltenor.lateststatusvideo.login;

import android.app.Activity;
import android.widget.Toast;

import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.Logger;
import com.jaltenor.lateststatusvideo.util.PrefsManager;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VideoUploadCallback implements retrofit2.Callback<Video> {

    final UploadDialog owner;
    final String videoName;
    final Activity activity;

    VideoUploadCallback(UploadDialog owner, String name, Activity activity) {
        this.owner = owner;
        this.videoName = name;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<Video> call, Throwable t) {
        // Also reached from onResponse with a null throwable, which is why the stack trace is
        // printed only when one exists.
        owner.uploading = false;
        owner.hideLoader();
        if (t != null) {
            t.printStackTrace();
        }
        Toast.makeText(activity, "Failed to uploading Video.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call<Video> call, Response<Video> response) {
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        // Logs the body before the status check; Gson writes a null body as "null".
        Logger.log(gsonBuilder.create().toJson(response.body()));

        if(response.isSuccessful()) {

            // Reached only after a successful first step, whose body supplies the thumb and url
            // that the second request needs.
            Video item = response.body();
            // Register the uploaded file with the server as a new video entry
            final Map<String, okhttp3.RequestBody> V = new HashMap<>();
            V.put("uid", owner.createTextBody(""+ PrefsManager.getInstance().getUserId()));
            V.put("name", owner.createTextBody(videoName));
            V.put("thumb", owner.createTextBody(item.getThumb()));
            V.put("video", owner.createTextBody(item.getUrl()));

            // The second request begins only here, so a failed first step never creates a video
            // entry.
            Call<Video> uploadCall = ApiClient.getPrimaryApi().uploadVideo(V);

            uploadCall.enqueue(new Callback<Video>() {
                @Override
                public void onFailure(Call<Video> call, Throwable t) {
                    owner.uploading = false;
                    owner.hideLoader();
                    if (t != null) {
                        t.printStackTrace();
                    }
                    Toast.makeText(activity, "Failed to uploading Video.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Call<Video> videoCall, Response<Video> response) {
                    com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
                    gsonBuilder.setPrettyPrinting();
                    Logger.log(gsonBuilder.create().toJson(response.body()));
                    if(response.isSuccessful()) {
                        owner.hideLoader();
                        owner.uploading = false;
                        Toast.makeText(activity, "Upload Successfully. Administrator verify and live this video.", Toast.LENGTH_LONG).show();
                        owner.dismiss();
                    } else {
                        // Inside this anonymous class, the unqualified onFailure resolves to the
                        // inner handler above, so the outer onFailure is not called.
                        onFailure(uploadCall, null);
                    }
                }
            });

        } else {
            // A non-success status from the first step takes the same path as a transport failure.
            onFailure(call, null);
        }
    }
}
