/*
 * Reports the result of a Facebook registration back to its LoginDialog: onStart handles success
 * and onFinish handles failure.
 */
package com.jaltenor.lateststatusvideo.login;

import android.widget.Toast;

import com.jaltenor.lateststatusvideo.interfaces.TransferListener;

class LoginResultListener implements TransferListener {
    final LoginDialog owner;

    LoginResultListener(LoginDialog loginDialog) {
        this.owner = loginDialog;
    }

    @Override
    public void onStart() {
        owner.hideLoader();
        owner.clearForms();
        Toast.makeText(owner.getContext(), "Login Successfully", Toast.LENGTH_SHORT).show();
        owner.dismiss();
    }

    @Override
    public void onFinish() {
        owner.hideLoader();
        Toast.makeText(owner.getContext(), "Authentication Failed!", Toast.LENGTH_SHORT).show();
    }

}
