package com.jaltenor.lateststatusvideo.fragments;

import android.widget.Toast;

import com.jaltenor.lateststatusvideo.models.video.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports on the report request. Success closes the profile sheet, and anything else shows a
 * failure toast.
 */
class  ReportCallback implements Callback<User> {

    private final UserProfileFragment fragment;

    ReportCallback(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<User> call, Response<User> response) {
        // A non-2xx response is routed to onFailure with a null throwable, so both paths show the
        // same message.
        if (response.isSuccessful()) {
            Toast.makeText(fragment.getContext(), "Report Successfully",Toast.LENGTH_SHORT).show();
            fragment.dismiss();
        }else onFailure(call,null);
    }

    @Override
    public void onFailure(Call<User> call, Throwable t) {
        Toast.makeText(fragment.getContext(), "failed due to some problem.",Toast.LENGTH_SHORT).show();
    }
}
