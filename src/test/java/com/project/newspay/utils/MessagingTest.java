/*
 * MyFirebaseMessagingService handles two kinds of message. "callsettings" schedules
 * SettingsJobIntentService, whose work copies the settings document and every source into the
 * prefs. Any other text posts a notification that opens HomeActivity, unless the "notification"
 * pref is "off".
 */
package com.project.newspay.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.project.newspay.AppTest;
import com.project.newspay.screens.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Settings refresh and push notifications. */
public class MessagingTest extends AppTest {

    @Test
    public void callsettingsMessageRefreshesTheSettingsIntoThePrefs() throws Exception {
        seed("{settings:{s1:{appVersion:'1.2.0',minVersion:'1.0.0',regions:['India','USA']}},"
                + "sources:{source1:{site:'http://dailynews.localhost/'}}}");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("callsettings"));
        // The message only schedules the job; this pending JobInfo shows that without running it.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(SettingsJobIntentService.JOB_ID);
        assertEquals(SettingsJobIntentService.class.getName(), job.getService().getClassName());

        // the job's work runs on a worker thread, as JobIntentService runs it
        final SettingsJobIntentService service = Robolectric.setupService(SettingsJobIntentService.class);
        // onHandleWork runs off the main thread, as the job would run it, and join waits for it so
        // the prefs are written before the asserts.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onHandleWork(new Intent());
            }
        });
        worker.start();
        worker.join();
        assertEquals("1.2.0", pref().getString("appVersion", null));
        assertEquals("1.0.0", pref().getString("minVersion", null));
        assertEquals("[\"India\",\"USA\"]", pref().getString("regions", null));
        // Sources are stored as a JSON array of each source document's fields plus its id;
        // org.json escapes the slashes.
        assertEquals("[{\"site\":\"http:\\/\\/dailynews.localhost\\/\",\"id\":\"source1\"}]", pref().getString("sources", null));
    }

    @Test
    public void otherMessagesNotifyOnlyWhileNotificationsAreOn() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        service.onMessageReceived(new RemoteMessage("Markets close higher"));
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Markets close higher", shadowOf(notification).getContentText());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());

        // Clears the first notification so that the count of zero below shows the second message
        // posted none.
        app.getSystemService(NotificationManager.class).cancelAll();
        pref().edit().putString("notification", "off").commit();
        service.onMessageReceived(new RemoteMessage("Markets close lower"));
        assertEquals(0, notifications.size());
    }
}
