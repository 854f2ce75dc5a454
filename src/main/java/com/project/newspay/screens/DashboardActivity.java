/*
 * Hosts four entry buttons over a container. Three of them swap a fragment into the container and
 * hide the button layout; the fourth starts the home screen with a custom transition. Only one
 * fragment sits in the container at a time, since each show replaces what was there.
 */
package com.project.newspay.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.project.newspay.R;

/**
 * The lock screen: its buttons open following, bookmarks and videos in the draggable container,
 * or the app itself. A fragment's close icon shows the buttons again.
 */
public class DashboardActivity extends AppCompatActivity {

    /**
     * show makes the container visible and sets the button layout to GONE, so it takes no space.
     */
    View lockscreenlayout, container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        lockscreenlayout = findViewById(R.id.lockscreenlayout);
        container = findViewById(R.id.container);
        findViewById(R.id.dash_following).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new FollowingFragment());
            }
        });
        findViewById(R.id.dash_bookmarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new BookMarkFragment());
            }
        });
        findViewById(R.id.dash_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new VideoFragment());
            }
        });
        findViewById(R.id.dash_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, HomeActivitywithNoHistory.class));
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });
    }

    /**
     * Uses replace rather than add, so a second tap swaps out the fragment already there; the
     * transaction is not added to the back stack.
     */
    void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        container.setVisibility(View.VISIBLE);
        lockscreenlayout.setVisibility(View.GONE);
    }
}
