/*
 * CommonWebView turns its content extra into an action bar title and a bundled HTML asset to load.
 * ThanksActivity finishes itself after a short delay. The messaging service accepts a new token, a
 * message carrying a video id and a notification, and an empty message, all without throwing.
 */
package com.jaltenor.lateststatusvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.jaltenor.lateststatusvideo.activities.CommonWebView;
import com.jaltenor.lateststatusvideo.activities.ThanksActivity;
import com.jaltenor.lateststatusvideo.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Collections;

public class PagesTest extends AppTestBase {
    @Test
    public void termsAndPrivacyPagesLoadTheirAssets() {
        CommonWebView terms = start(CommonWebView.class, new Intent().putExtra("content", "toc"));
        assertEquals("Terms of Use Agreement", terms.getSupportActionBar().getTitle().toString());
        // The WebView is the first child of the content root, which shows the screen uses it as
        // its whole content view.
        WebView page = (WebView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/page/toc.html", shadowOf(page).getLastLoadedUrl());
        CommonWebView privacy = start(CommonWebView.class, new Intent().putExtra("content", "pap"));
        assertEquals("Privacy and Policy", privacy.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void thanksClosesItselfAndPushMessagesAreTaken() {
        ThanksActivity thanks = start(ThanksActivity.class, new Intent());
        // Advancing the main looper clock by 600 ms runs the delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(thanks.isFinishing());

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-1");
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("vid_id", "4"), new RemoteMessage.Notification("New video")));
        // There is no assertion here; the test passes if neither message throws.
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), null));
    }
}
