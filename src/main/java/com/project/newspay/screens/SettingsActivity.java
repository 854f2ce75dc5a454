/*
 * Shows one toggle bound to the "notification" string pref, storing "on" or "off" as it changes.
 */
package com.project.newspay.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.project.newspay.R;

/**
 * Turns push notifications on and off (the "notification" pref that MyFirebaseMessagingService
 * reads).
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        ToggleButton notification = findViewById(R.id.settings_notification);
        // A missing pref counts as "on". The state is set before the listener is attached, so
        // loading it does not write the pref back.
        notification.setChecked(pref.getString("notification", "on").equals("on"));
        notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes at once, and each toggle overwrites the last value.
                pref.edit().putString("notification", isChecked ? "on" : "off").commit();
            }
        });
    }
}
