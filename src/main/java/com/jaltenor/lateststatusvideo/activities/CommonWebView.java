/*
 * Shows one of two bundled HTML pages in a WebView that fills the screen. The "content" extra
 * picks the page and the action-bar title, and the up arrow goes back through normal back
 * navigation.
 */
package com.jaltenor.lateststatusvideo.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class CommonWebView extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = new WebView(this);
        setContentView(webView);
        // A "content" value other than "toc" or "pap" matches no case, which leaves a blank
        // WebView under the default title.
        switch (getIntent().getStringExtra("content")) {
            case "toc":
                getSupportActionBar().setTitle("Terms of Use Agreement");
                webView.loadUrl("file:///android_asset/page/toc.html");
                break;
            case "pap":
                getSupportActionBar().setTitle("Privacy and Policy");
                webView.loadUrl("file:///android_asset/page/pap.html");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, not only home, so each menu event is consumed here.
        return true;
    }
}
