/*
 * Handles the result of a profile update for an EditProfileSheet: each outcome hides the loader,
 * and a success also clears updating, saves the returned user through PrefsManager, shows a toast
 * and dismisses the sheet.
 */
package com.jaltenor.lateststatusvideo.login;

import android.widget.Toast;

import com.jaltenor.lateststatusvideo.models.video.User;
import com.jaltenor.lateststatusvideo.util.PrefsManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ProfileUpdateCallback implements Callback<User> {

    final EditProfileSheet editSheet;

    ProfileUpdateCallback(EditProfileSheet editSheet) {
        this.editSheet = editSheet;
    }

    @Override
    public void onFailure(Call<User> call, Throwable t) {
        editSheet.updating = false;
        editSheet.hideLoading();
        Toast.makeText(EditProfileSheet.activity, "Update failed due to some problem.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call<User> call, Response<User> response) {
        // Hides the loader before checking the status; on a non-success it runs again inside
        // onFailure, which also clears updating and shows the failure toast.
        editSheet.hideLoading();
        if(response.isSuccessful()) {
            editSheet.updating = false;
            PrefsManager.getInstance().saveUser(response.body());
            Toast.makeText(EditProfileSheet.activity, "Profile Update Successfully", Toast.LENGTH_SHORT).show();
            editSheet.dismiss();
        } else {
            // A server error reuses the network-failure path, so both cases look the same to the
            // user; the throwable is null here.
            onFailure(call, null);
        }
    }
}
