package com.google.android.gms.common.api;

import android.content.Context;

/** Google Play services stand-in: a client for the APIs it was built with. */
public class GoogleApiClient {
    public static class Builder {
        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
