/*
 * Shows the thanks layout, has no views to set up, and closes itself by posting finish() on a
 * Handler 500 ms after creation.
 */
package com.jaltenor.lateststatusvideo.activities;

import android.os.Bundle;
import android.os.Handler;

import com.jaltenor.lateststatusvideo.R;

public class ThanksActivity extends BaseAdActivity {
    @Override
    void initViews() {

    }

    @Override
    int getLayoutId() {
        return R.layout.activity_thanks;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new Handler().postDelayed(this::finish,500);
    }
}
