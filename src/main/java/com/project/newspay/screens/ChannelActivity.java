package com.project.newspay.screens;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.project.newspay.utils.Global;

/**
 * The stories of one channel: its "channelid" extra is the id of a "sources" document. It has
 * no category or region pickers, and clears the channel when it is left.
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

    // Once the channel is left, home's stories go back to the chosen category and region.
    @Override
    protected void onStop() {
        super.onStop();
        Global.channelSelected = null;
    }
}
