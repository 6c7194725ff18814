package com.facebook;

import org.json.JSONObject;

/** Facebook Login stand-in: the token of a signed-in profile, which the Graph request reads back. */
public class AccessToken {
    final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }
}
