/*
 * Shows a bottom sheet that reports a video. The submit handler needs a non-empty reason and a
 * type code taken from the checked radio button. It then shows the loader and sends the video id,
 * type and reason through the primary API. ReportVideoCallback clears submitting and hides the
 * loader, and on success it dismisses the sheet. While submitting is true, the back key only shows
 * a toast.
 */
package com.jaltenor.lateststatusvideo.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;

public class ReportVideoSheet extends BottomSheetDialog {

    private Button submitButton;
    private EditText reasonInput;
    private TextInputLayout reasonLayout;
    private LinearLayout loaderContainer;
    private AVLoadingIndicatorView loadingIndicator;
    private Video video;
    private RadioGroup reasonGroup;
    /**
     * Package-private so ReportVideoCallback can clear it; it is true while a report request is
     * pending.
     */
    boolean submitting = false;
    private Activity activity;

    public ReportVideoSheet(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.row_video_report);

        bindViews();

        // setVideo must run before this handler fires, because the request reads the id from
        // video.
        submitButton.setOnClickListener(view -> {
            String reason = reasonInput.getText().toString();
            if(TextUtils.isEmpty(reason)) {
                reasonLayout.setError("Please reason for objection");
                reasonInput.requestFocus();
                return;
            }
            // Turns off the error slot set by an earlier empty submit, so the message goes away
            // once a reason is given.
            reasonLayout.setErrorEnabled(false);
            // Maps the checked button to a type code: rb_sexual gives "1", rb_other gives "2", and
            // any other button or none checked (id -1) keeps "0".
            String type = "0";
            switch (reasonGroup.getCheckedRadioButtonId()) {
                case R.id.rb_other:
                    type = "2";
                    break;
                case R.id.rb_sexual:
                    type = "1";
                    break;
            }
            // Set before the call so onKeyDown blocks the back key until ReportVideoCallback
            // clears it.
            submitting = true;
            showLoading();

            Call<Video> call = ApiClient.getPrimaryApi().reportVideo(""+video.getId(), type, reason);
            call.enqueue(new ReportVideoCallback(this, activity));
        });
    }

    /**
     * Package-private for ReportVideoCallback. Unlike the profile sheet, no input is disabled
     * during a request; only the submit button is swapped for the loader.
     */
    final void hideLoading() {
        loadingIndicator.smoothToHide();
        loaderContainer.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
    }

    private void bindViews() {
        reasonLayout = findViewById(R.id.input_upload_title);
        reasonInput = findViewById(R.id.et_upload_title);
        loaderContainer = findViewById(R.id.valid_loader_container);
        loadingIndicator = findViewById(R.id.valid_loading);
        submitButton = findViewById(R.id.btn_report_submit);
        reasonGroup = findViewById(R.id.rg_report);
    }

    private void showLoading() {
        loadingIndicator.smoothToShow();
        loaderContainer.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
    }

    /**
     * Consumes every key event. Back dismisses the sheet unless a report is still being submitted,
     * in which case it shows a toast instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(submitting) {
                Toast.makeText(activity, "Please wait", Toast.LENGTH_SHORT).show();
                return true;
            }
            dismiss();
        }
        return true;
    }

    public void setVideo(Video video) {
        this.video = video;
    }
}
