/*
 * Handles the reply to a profile report sent from UserProfileFragment. Success shows a toast and
 * closes the sheet, and any other outcome shows a failure toast.
 */
package com.jaltenor.lateststatusvideo.fragments;

import android.content.Context;
import android.widget.Toast;

import com.jaltenor.lateststatusvideo.models.video.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class  ReportCallback implements Callback<User> {

    private final UserProfileFragment fragment;
    /** Taken when the report is sent: the sheet may be dismissed before the answer comes. */
    private final Context context;

    ReportCallback(UserProfileFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();
    }

    @Override
    public void onResponse(Call<User> call, Response<User> response) {
        // A non-successful response goes to onFailure with a null Throwable, so both kinds of
        // failure show the same toast.
        if (response.isSuccessful()) {
            Toast.makeText(context, "Report Successfully",Toast.LENGTH_SHORT).show();
            fragment.dismiss();
        }else onFailure(call,null);
    }

    @Override
    public void onFailure(Call<User> call, Throwable t) {
        Toast.makeText(context, "failed due to some problem.",Toast.LENGTH_SHORT).show();
    }
}
