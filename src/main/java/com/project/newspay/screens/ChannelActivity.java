package com.project.newspay.screens;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.project.newspay.utils.Global;

/**
 * The stories of one channel: its "channelid" extra is the id of a "sources" document.
 */
public class ChannelActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.channelSelected = getIntent().getStringExtra("channelid");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DashboardFragment()).commit();
        }
    }
}
