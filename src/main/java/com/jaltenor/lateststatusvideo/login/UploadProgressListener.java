/*
 * Shows upload progress as text on the owning UploadDialog, for example 42 becomes "42% Uploaded".
 */
package com.jaltenor.lateststatusvideo.login;

import com.jaltenor.lateststatusvideo.interfaces.ProgressRequestBody;

class UploadProgressListener implements ProgressRequestBody.ProgressCallback {

    final UploadDialog owner;

    UploadProgressListener(UploadDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onProgress(int progress) {
        owner.progressText.setText(progress+"% Uploaded");
    }
}
