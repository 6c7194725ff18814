package com.facebook;

import org.json.JSONObject;

/** Facebook Graph stand-in: the answer of a Graph request. */
public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
