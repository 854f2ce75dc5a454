/*
 * Handles incoming Firebase Cloud Messaging messages that carry a notification payload; messages
 * without one are ignored. A body of exactly "callsettings" acts as a command that queues the
 * settings job through Global and shows nothing. Any other body becomes a system notification that
 * opens HomeActivity. It is skipped only when the "notification" preference holds something other
 * than its default "on".
 */
package com.project.newspay.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.project.newspay.R;
import com.project.newspay.screens.HomeActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    NotificationManager mNotificationManager;
    SharedPreferences pref;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The preference is read again for each message, so a changed notification setting applies
        // to the next push.
        pref = getSharedPreferences("pref", Context.MODE_PRIVATE);

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            if("callsettings".equals(remoteMessage.getNotification().getBody())){
                Global.callSettings(getApplicationContext());
            }else {
                if(pref.getString("notification", "on").matches("on")){
                    sendNotification(remoteMessage.getNotification().getBody());
                }
            }

            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotification(String messageBody) {
        Intent i = new Intent(this, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire once, and FLAG_ACTIVITY_CLEAR_TOP brings back
        // an existing HomeActivity by removing the activities above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String CHANNEL_ID = "makemoney";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O onward; creating one with an existing id does not
        // duplicate it, so repeating this per message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 1234 makes each new notification replace the previous one rather than stack
        // beside it.
        notificationManager.notify(1234, notificationBuilder.build());
    }

}
