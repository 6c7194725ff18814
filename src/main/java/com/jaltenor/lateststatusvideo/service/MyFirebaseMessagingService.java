/*
 * Receives Firebase Cloud Messaging callbacks and logs them under the tag MyFirebaseMsgService: a
 * refreshed token is logged and passed to sendRegistrationToServer, and each received message has
 * its data payload logged.
 */
package com.jaltenor.lateststatusvideo.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    
    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }
    private void sendRegistrationToServer(String token) {
  
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        remoteMessage.getData().size();

        // Data-only messages carry no notification part, so getNotification returns null and no
        // body is logged.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }
}
