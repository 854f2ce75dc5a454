/*
 * Hosts an account, a pay and a dashboard fragment as tabs in a ViewPager behind a TabLayout, and
 * routes results back to them. A receiver registered for ACTION_USER_PRESENT finishes the activity
 * when the device is unlocked, and onDestroy unregisters it. Permission answers for request code
 * 11 go to accountFragment. Category or region picks returned through onActivityResult are stored
 * in "pref" before dashboardFragment reloads. The settings button opens SettingsActivity and the
 * logout button calls Global.Activitylogout.
 */
package com.project.newspay.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.google.firebase.firestore.FirebaseFirestore;
import com.project.newspay.R;
import com.project.newspay.utils.Global;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity {
    TabLayout tabLayout;
    HomeActivityReceiver receiver;
    AccountFragment accountFragment;
    PayFragment payFragment;
    DashboardFragment dashboardFragment;

    ToggleButton toggleButton;
    SharedPreferences pref;
    /**
     * Whoever asks for the phone-state permission must use this code for the answer to reach
     * accountFragment in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 11;
    ImageButton logout, settings;
    FirebaseFirestore db;
    ReferalFragment referalFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        ViewPager viewPager = findViewById(R.id.pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        db = FirebaseFirestore.getInstance();

        //finish this activity when the user unlocks the device
        receiver = new HomeActivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered here and unregistered in onDestroy; the pair must stay matched, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(receiver, filter);


        accountFragment = new AccountFragment();
        payFragment = new PayFragment();
        dashboardFragment = new DashboardFragment();
        // After a restart the pager shows the fragments it restored, so the fields take those.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AccountFragment) accountFragment = (AccountFragment) fragment;
            if (fragment instanceof DashboardFragment) dashboardFragment = (DashboardFragment) fragment;
        }

        logout = findViewById(R.id.imb_home_logout);
        settings = findViewById(R.id.imb_home_settings);


        // Tab order follows the call order: position 0 account, 1 pay, 2 dashboard.
        adapter.addFragment(accountFragment, getResources().getString(R.string.accounttab));
        adapter.addFragment(payFragment, getResources().getString(R.string.paytab));
        adapter.addFragment(dashboardFragment, getResources().getString(R.string.storiestab));
        viewPager.setAdapter(adapter);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsintent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(settingsintent);
                overridePendingTransition(R.anim.closeto, R.anim.closeto);
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.Activitylogout(HomeActivity.this);
            }
        });
    }

    /**
     * Holds fragments and titles in two parallel lists indexed by page position; addFragment must
     * add both together so that getItem and getPageTitle stay aligned.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for a position whose fragment the manager
            // does not already hold.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // An empty grantResults array, as when the request is cancelled, is handled as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    accountFragment.tickPermission(HomeActivity.this,accountFragment.toggleButton);
                } else {
                    accountFragment.noPermissionGranted(HomeActivity.this,accountFragment.toggleButton);
                }
            }
        }
    }

    public void logout(){
        // "notfound" is the default that screens use when reading "apikey", so later user lookups
        // search with that value; commit writes it synchronously before LoginActivity starts.
        pref.edit().putString("apikey","notfound").commit();
        Intent loginintent = new Intent(HomeActivity.this, LoginActivity.class);
        startActivity(loginintent);
        HomeActivity.this.overridePendingTransition(R.anim.closefrom, R.anim.closeto);
        finish();
    }

    //unregister the receiver
    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    //handle the activity result from the region and category activities
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An exception here, such as one from a null data intent, is swallowed, and the dashboard
        // is then not reloaded.
        try {
            //check if its from the category activity
            //this means the category has been selected
            if (requestCode == Global.CAPTURE_CATEGORY_CODE && resultCode == Activity.RESULT_OK) {
                String catname = data.getStringExtra("name");
                String catid = data.getStringExtra("id");
                Global.channelSelected = null;

                //set the catselected
                pref.edit().putString("catselected", catname).commit();
                dashboardFragment.getData();
            }
            //check if its from the region activity
            //this means the region has been selected
            else if (requestCode == Global.CAPTURE_REGION_CODE && resultCode == Activity.RESULT_OK) {
                Global.channelSelected = null;
                String region = data.getStringExtra("currentregion");
                pref.edit().putString("currentregion", region).commit();
                dashboardFragment.getData();
            }
        } catch (Exception e) {
        }
    }

    public class HomeActivityReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Given the filter set in onCreate, this runs only on ACTION_USER_PRESENT and closes
            // the home screen.
            HomeActivity.this.finish();
        }

    }
}
