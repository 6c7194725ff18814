package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Facebook Graph stand-in: the "me" request answers with the profile that the access token was
 * issued for (no Facebook service is here).
 */
public class GraphRequest {
    private static boolean offline;
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** For tests only: the service can't be reached, so requests hand back no object, as on a network error. */
    public static void setOffline(boolean offline) {
        GraphRequest.offline = offline;
    }

    /**
     * Parameters are never read; Facebook returns only the requested fields.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onCompleted(offline ? null : accessToken.profile, new GraphResponse()));
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(org.json.JSONObject object, GraphResponse response);
    }
}
