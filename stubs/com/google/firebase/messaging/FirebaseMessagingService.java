/*
 * Stand-in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging is not
 * served here): a plain Service whose onMessageReceived the app overrides. No push server is
 * reached; a caller delivers a message by calling onMessageReceived with a RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
