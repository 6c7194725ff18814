package com.google.android.gms.common.api;

/** Google Play services stand-in: an API that a GoogleApiClient can be built with. */
public final class Api<O> {
}
