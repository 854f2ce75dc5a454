package com.project.newspay.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Turns the lock screen on and off: while it is active, LockScreenService shows DashboardActivity
 * each time the screen turns off.
 */
public class LockScreen {
    private static LockScreen instance;
    private Context context;

    public static synchronized LockScreen getInstance() {
        if (instance == null) {
            instance = new LockScreen();
        }
        return instance;
    }

    // The flag is taken as the callers give it; nothing here depends on it.
    public void init(Context context, boolean disableHomeButton) {
        this.context = context;
    }

    public void active() {
        context.startService(new Intent(context, LockScreenService.class));
    }

    public void deactivate() {
        context.stopService(new Intent(context, LockScreenService.class));
    }
}
