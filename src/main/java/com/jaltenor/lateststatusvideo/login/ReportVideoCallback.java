/*
 * Handles the result of a video report for a ReportVideoSheet. Both outcomes clear submitting and
 * hide the loader; only a successful response shows the confirmation and dismisses the sheet.
 */
package com.jaltenor.lateststatusvideo.login;

import android.app.Activity;
import android.widget.Toast;

import com.jaltenor.lateststatusvideo.models.Video;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ReportVideoCallback implements Callback<Video> {

    private final ReportVideoSheet reportSheet;
    /**
     * Held separately so the toasts have a context that does not depend on the sheet's own fields.
     */
    private final Activity activity;

    ReportVideoCallback(ReportVideoSheet reportSheet, Activity activity) {
        this.reportSheet = reportSheet;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<Video> call, Throwable t) {
        reportSheet.submitting = false;
        reportSheet.hideLoading();
        Toast.makeText(activity, "Failed to report Video.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call<Video> call, Response<Video> response) {
        // Runs before the status check; on a non-success, onFailure repeats it and also clears
        // submitting.
        reportSheet.hideLoading();
        if(response.isSuccessful()) {
            reportSheet.submitting = false;
            Toast.makeText(activity, "Reported Video", Toast.LENGTH_SHORT).show();
            reportSheet.dismiss();
        } else {
            // Non-success HTTP responses take the same path as transport failures, with a null
            // throwable.
            onFailure(call, null);
        }
    }
}
