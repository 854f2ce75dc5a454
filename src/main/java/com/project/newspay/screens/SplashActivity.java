/*
 * Picks the first real screen: sign-in when no apikey is stored and home otherwise, then finishes
 * so that back does not land here.
 */
package com.project.newspay.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.project.newspay.R;
import com.project.newspay.utils.Global;

/**
 * The launcher: refreshes the settings, then opens home when an apikey is stored and sign-in
 * otherwise.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.callSettings(getApplicationContext());
        // The default "notfound" marks a missing sign-in; DashboardFragment reads the same
        // default.
        String apikey = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("apikey", "notfound");
        Intent intent = new Intent(this, apikey.equals("notfound") ? LoginActivity.class : HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.closeto, R.anim.closefrom);
        finish();
    }
}
