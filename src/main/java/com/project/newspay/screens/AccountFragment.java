/*
 * Shows the account screen: the user's name and coin total, first from SharedPreferences and then
 * refreshed from a Firestore users query matched on the stored apikey, plus a native ad and a
 * lock-screen toggle. onCreateView starts the ad load and sets the toggle from the stored
 * "lockscreen" value. It wires the toggle to write that value and to request READ_PHONE_STATE, and
 * it hides the account layout behind a spinner until the query answers. The query logs the user
 * out unless exactly one document matches. tickPermission turns the lock screen on when the
 * preference is "on", and noPermissionGranted forces the preference to "off" and unchecks the
 * toggle.
 */
package com.project.newspay.screens;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.project.newspay.R;
import com.project.newspay.utils.Global;
import com.project.newspay.utils.LockScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AccountFragment extends Fragment{

    FirebaseFirestore db;
    SharedPreferences pref;
    public ToggleButton toggleButton;
    ProgressBar fa_loading_spinner;
    LinearLayout accountLayout;
    /**
     * Kept in a field so onAdLoaded can check the callback is for this ad and onDestroy can
     * release it.
     */
    NativeAd nativeAd;
    private AdView adView;
    AppCompatTextView nametv;
    AppCompatTextView timetv;
    AppCompatTextView totalcoinstext;
    AppCompatTextView totalcoinstv;

    public AccountFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_account, container, false);
        db = FirebaseFirestore.getInstance();
        // The "pref" file is the same one read and written by getPermission, tickPermission and
        // noPermissionGranted.
        pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Initialised here, before the toggle's calls to active or deactivate below.
        LockScreen.getInstance().init(getActivity(), true);
        Global.checkForVersionDialog(getActivity());
        AdSettings.addTestDevice("TEST_DEVICE_HASH");
        final LinearLayout adContainer = view.findViewById(R.id.banner_container);
        nativeAd = new NativeAd(getActivity(), getResources().getString(R.string.placementid));
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {}
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("add",adError.getErrorMessage());
            }
            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    // Ignores callbacks for any ad other than the one this fragment holds, and ads
                    // already invalidated.
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    if (nativeAd.isAdInvalidated()) {
                        return;
                    }
                    // Reports a count of 1 through Global.storeScrollCount with prefs and
                    // Firestore, then inflates the ad. If the fragment is detached by now,
                    // getActivity() returns null and the catch absorbs the resulting exception.
                    Global.storeScrollCount(1,pref,db,getActivity().getApplicationContext());
                    inflateAd(nativeAd, adContainer,getActivity().getApplicationContext());
                }catch (Exception e){e.printStackTrace();}
            }
            @Override
            public void onAdClicked(Ad ad) {}
            @Override
            public void onLoggingImpression(Ad ad) {}
        });
        if(nativeAd!=null) {
            nativeAd.loadAd();
        }

        toggleButton=view.findViewById(R.id.fa_lockscreentoggle);
        // All setChecked calls here run before the listener is attached, so restoring the saved
        // state writes nothing back to prefs.
        toggleButton.setChecked(false);

        fa_loading_spinner=view.findViewById(R.id.fa_loading_spinner);
        accountLayout=view.findViewById(R.id.accountLayout);
        fa_loading_spinner.setVisibility(View.VISIBLE);
        accountLayout.setVisibility(View.GONE);
        // matches is a whole-string regex test, so only exactly "on" counts; a missing key
        // defaults to "off".
        if(pref.getString("lockscreen","off").matches("on")) {
            toggleButton.setChecked(true);
            //check for permission
            getPermission(getActivity());
        }else{
            toggleButton.setChecked(false);
            LockScreen.getInstance().deactivate();
        }
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // commit writes synchronously, so getPermission, which reads "lockscreen"
                    // again, sees the new "on".
                    pref.edit().putString("lockscreen","on").commit();
                    getPermission(getActivity());
                }else{
                    pref.edit().putString("lockscreen","off").commit();
                    LockScreen.getInstance().deactivate();
                }
            }
        });
        nametv=view.findViewById(R.id.fa_name);
        timetv=view.findViewById(R.id.fa_time);
        totalcoinstext=view.findViewById(R.id.fa_totalcoinstext);
        totalcoinstv=view.findViewById(R.id.fa_totalcoins);
        // Cached values show at once while the query runs; coins default to "0".
        nametv.setText(pref.getString("name",""));
        timetv.setText("");
        totalcoinstv.setText(pref.getString("coinsearned","0"));
        // A missing apikey queries for "notfound", which falls into the logout branch unless
        // exactly one user has that value.
        db.collection("users").whereEqualTo("apikey",pref.getString("apikey","notfound")).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // Zero or several matches both count as an unknown user and log out.
                if(queryDocumentSnapshots.getDocuments().size()==1) {
                    // With exactly one document this is always index 0.
                    int position = queryDocumentSnapshots.size() - 1;
                    DocumentSnapshot documentSnapshot = queryDocumentSnapshots.getDocuments().get(position);
                    int totalcoins=0;
                    // A missing totalcoins field shows 0; a present one must parse as an int from
                    // its string form.
                    if(documentSnapshot.getData().containsKey("totalcoins")){
                        totalcoins=Integer.parseInt(documentSnapshot.getData().get("totalcoins").toString());
                    }
                    Global.animateTextView(totalcoins,totalcoinstv,false);
                    Date time=null;
                    // Any failure, including a missing time field whose toString throws, leaves
                    // time null and shows "No Updates found".
                    try{time= new Date(documentSnapshot.getData().get("time").toString());}catch (Exception e){}
                    if(time!=null){
                        // Formats with the Global.mobtimeFormat9 pattern in the device's default
                        // time zone.
                        SimpleDateFormat formatter = new SimpleDateFormat(Global.mobtimeFormat9);
                        formatter.setTimeZone(TimeZone.getDefault());
                        String agoFormat = formatter.format(time);
                        timetv.setText("As of "+agoFormat);
                    }else{timetv.setText("No Updates found");}
                    // The spinner is swapped for the layout only on the single-match path; the
                    // logout branch leaves it as is.
                    fa_loading_spinner.setVisibility(View.GONE);
                    accountLayout.setVisibility(View.VISIBLE);
                }else{
                    // no single user has this apikey
                    Global.logout(getActivity());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the layout is still revealed, showing the cached prefs values.
                fa_loading_spinner.setVisibility(View.GONE);
                accountLayout.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Both ad objects are destroyed before super.onDestroy.
        if (adView != null) {
            adView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    public void inflateAd(NativeAd nativeAd, LinearLayout nativeAdContainer, Context context){
        // Clears any earlier registration before this ad is bound to newly inflated views.
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        LayoutInflater inflater;
        inflater = LayoutInflater.from(context);
        LinearLayout adView;
        // Inflated with attachToRoot false and then added, so the container's layout parameters
        // apply.
        adView = (LinearLayout) inflater.inflate(R.layout.custom_native_ad_layout , nativeAdContainer, false);
        nativeAdContainer.addView(adView);

        // Create native UI using the ad metadata.
        ImageView nativeAdIcon=adView.findViewById(R.id.native_ad_icon);
        AppCompatTextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        AppCompatTextView nativeAdSocialContext=adView.findViewById(R.id.native_ad_social_context);
        AppCompatTextView nativeAdBody=adView.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction=adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        // Add adChoices icon
        LinearLayout adChoicesContainer= adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Register the Title and CTA button to listen for clicks.
        List<View>clickableViews=new ArrayList<View>();
        // Only the title and the call-to-action button are clickable here, unlike the adapter's ad
        // rows.
        clickableViews.add(nativeAdTitle);clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(
                adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * If READ_PHONE_STATE is missing it only requests it, using HomeActivity's request code, and
     * leaves the lock screen unchanged; otherwise it turns the lock screen on or off to match the
     * stored preference.
     */
    public void getPermission(Activity activity){
        SharedPreferences pref= activity.getSharedPreferences("pref",Context.MODE_PRIVATE);
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    HomeActivity.MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            if(pref.getString("lockscreen","off").matches("on")) {
                LockScreen.getInstance().active();
            }else{
                LockScreen.getInstance().deactivate();
            }
        }
    }

    /**
     * Re-initialises LockScreen with the given activity, then activates it only when the
     * preference is "on".
     */
    public void tickPermission(Activity activity, ToggleButton toggleButton){
        LockScreen.getInstance().init(activity, true);
        SharedPreferences pref= activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        if(pref.getString("lockscreen","off").matches("on")) {
            LockScreen.getInstance().active();
        }
    }

    /**
     * Turns the lock screen off: re-initialises LockScreen, writes "off" synchronously and
     * unchecks the toggle.
     */
    public void noPermissionGranted(Activity activity,ToggleButton toggleButton){
        LockScreen.getInstance().init(activity, true);
        activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("lockscreen","off").commit();
        // If the toggle was checked and carries the listener from onCreateView, unchecking it
        // fires that listener, which writes "off" again and calls deactivate; the explicit
        // deactivate below still runs.
        if(toggleButton!=null){
            toggleButton.setChecked(false);
        }
        LockScreen.getInstance().deactivate();
    }
}
