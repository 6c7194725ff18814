package com.google.android.gms.common.api;

/** Google Play services stand-in: names an API that a GoogleApiClient can be built with. */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
