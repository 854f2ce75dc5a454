/*
 * Keeps a screen-off receiver registered for as long as the service lives: onCreate registers it,
 * onDestroy unregisters it, and each screen-off broadcast in between starts DashboardActivity in a
 * new task.
 */
package com.project.newspay.utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.project.newspay.screens.DashboardActivity;

/**
 * Runs while the lock screen is on and opens DashboardActivity when the screen turns off.
 */
public class LockScreenService extends Service {

    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent lockscreen = new Intent(context, DashboardActivity.class);
            // The receiver's context is not an activity, so startActivity needs the new-task flag
            // here.
            lockscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lockscreen);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: if the system kills the service it is recreated, and onCreate registers the
        // receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
