/*
 * Closes the rate dialog when the interstitial shown from its Later button is dismissed, opens the
 * thanks screen and finishes the activity that showed it.
 */
package com.jaltenor.lateststatusvideo.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.jaltenor.lateststatusvideo.interfaces.AdsCloseListener;

class ThanksCloseListener implements AdsCloseListener {
    final BaseAdActivity activity;
    final DialogInterface dialog;

    ThanksCloseListener(BaseAdActivity activity, DialogInterface dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onAdClosed() {
        Log.e("TAG", "onClose: ");
        activity.startActivity(new Intent(activity, ThanksActivity.class));
        dialog.dismiss();
        activity.finish();
    }
}
