/*
 * Shared static helpers for the app's screens. They log out by wiping the "pref" store and
 * returning to the splash screen, record a scroll-earned coin count against the signed-in user in
 * Firestore, animate a number into a text view, show alert dialogs and format the current time.
 * The update check chains three of them. checkForVersionDialog reads the backend and minimum
 * versions kept in "pref", compareversion ranks the installed version against both, and
 * loadversiondialog shows a forced or optional prompt. A dismissed optional prompt is remembered
 * for the day in the same store.
 */
package com.project.newspay.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.project.newspay.R;
import com.project.newspay.screens.SplashActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class Global {
    public static int CAPTURE_CATEGORY_CODE = 1234;
    public static int CAPTURE_REGION_CODE = 4321;
    public static String ApiBase = "https://beta.app.example/api/v3/";
    public static String channelSelected;


    /**
     * Display patterns for SimpleDateFormat; mobtimeFormat4 gives the day/month/year form with
     * slashes that the update-dialog marker stores.
     */
    public static String mobtimeFormat1 = "MMM d h:mm a";
    public static String mobtimeFormat2 = "hh:mm a";
    public static String mobtimeFormat4 = "dd/MM/yyyy";
    public static String mobtimeFormat3 = "yyyy-MM";
    public static String mobtimeFormat5 = "dd-MM-yyyy";
    public static String mobtimeFormat6 = "dd MMMM yyyy";
    public static String mobtimeFormat7 = "dd MMM yyyy";
    public static String mobtimeFormat8 = "MMM dd yyyy";
    public static String mobtimeFormat9 = "dd-MM-yyyy h:mm a";
    public static String mobtimeFormat11 = "dd/MM/yyyy H:mm";
    public static String mobtimeFormat12 = "dd MMM";
    public static String mobtimeFormat13 = "dd-MM";
    public static String mobtimeFormat14 = "dd-MMM h:mm a";
    public static String mobtimeFormat15 = "HH:mm";
    public static String mobtimeFormat16 = "dd MMM yyyy h:mm a";
    public static String mobtimeFormat17 = "MMMM yyyy";

    /**
     * The Z letter writes a numeric zone offset such as +0000; the second pattern adds
     * milliseconds.
     */
    public static String svtimeFormat1 = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static String svtimeFormat2 = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";


    //Logout
    public static void logout(Context context) {
        // The context must be an Activity, because the transition call at the end casts it; any
        // other Context throws ClassCastException after the splash screen has already been
        // started.
        LockScreen.getInstance().init(context, true);
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        Intent intent = new Intent(context, SplashActivity.class);
        // commit writes synchronously, so every key, apikey included, is gone before the splash
        // screen starts.
        sharedPreferences.edit().clear().commit();
        LockScreen.getInstance().deactivate();
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.closeto, R.anim.closefrom);
    }

    //Logout
    public static void Activitylogout(Activity activity) {
        // Same steps as logout, but it takes the Activity directly, so no cast is needed; the
        // application context opens the same "pref" file.
        LockScreen.getInstance().init(activity.getApplicationContext(), true);
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        Intent intent = new Intent(activity, SplashActivity.class);
        sharedPreferences.edit().clear().commit();
        LockScreen.getInstance().deactivate();
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.closeto, R.anim.closefrom);
    }


    public static void callSettings(Context c) {
        // Queues SettingsJobIntentService with an empty Intent; the push handler calls this when a
        // message body reads "callsettings".
        SettingsJobIntentService.enqueueWork(c, new Intent());
    }

    public static Date getCurrTime() {
        return Calendar.getInstance().getTime();
    }

    /**
     * Adds count to the user whose apikey matches the stored one and logs the event. After the
     * lookup come three asynchronous Firestore writes: the increment, the time update and, only
     * after the time update succeeds, a new "counts" document with status 0. With no stored apikey
     * the query uses "notfound". If zero or several users match, nothing is written. Every failure
     * is swallowed, so callers get no signal either way.
     */
    public static void storeScrollCount(final int count, final SharedPreferences sharedPreferences, final FirebaseFirestore db, Context context) {
        db.collection("users").whereEqualTo("apikey", sharedPreferences.getString("apikey", "notfound")).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                if (queryDocumentSnapshots.getDocuments().size() == 1) {
                    // With exactly one document, size() - 1 is 0, the single match.
                    final DocumentSnapshot user = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1);
                    // One timestamp is taken so that the user's time field and the counts record
                    // carry the same value.
                    final Date currentTime = Global.getCurrTime();
                    final DocumentReference documentReference = db.collection("users").document(user.getId());
                    // added where it is stored, so two saves at once both count
                    documentReference.update("totalcoins", FieldValue.increment(count));
                    documentReference.update("time", currentTime).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Map<String, Object> countRecord = new HashMap<>();
                            countRecord.put("userid", user.getId());
                            countRecord.put("count", count);
                            countRecord.put("time", currentTime);
                            countRecord.put("status", 0);
                            // The counts record depends only on the time update succeeding, not on
                            // whether the increment landed.
                            db.collection("counts").add(countRecord).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                @Override
                                public void onSuccess(DocumentReference documentReference) {

                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {

                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                        }
                    });
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }


    public static void animateTextView(int init, final AppCompatTextView fromscrollBonus, final Boolean addCointText) {
        // Counts from 0 up to init over 1.5 seconds and rewrites the text each frame; for init 250
        // with addCointText true, the view ends on "250 Coins". A null addCointText throws when it
        // is unboxed in the first update.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, init);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (addCointText) {
                    fromscrollBonus.setText(animation.getAnimatedValue().toString() + " Coins");
                } else {
                    fromscrollBonus.setText(animation.getAnimatedValue().toString());
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Shows a one-button, non-cancellable message titled with the app name; a null activity shows
     * nothing, and any exception while building or showing is only printed.
     */
    public static void createdialog(String message, Activity activity) {
        try {
            if (activity != null) {
                final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setCancelable(false);
                alert.setTitle(activity.getApplicationContext().getResources().getString(R.string.app_name));
                alert.setMessage(message);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCurrTimeFormat(String format) {
        // The constructor uses the default locale, and the zone is set to the device default, so
        // the output is local wall-clock time in the given pattern.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(Calendar.getInstance().getTime());
    }

    public static void checkForVersionDialog(final Activity context) {
        try {
            // Both versions come from "pref"; an empty appVersion means none is known, and no
            // prompt is shown.
            final SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String appversion = sharedPreferences.getString("appVersion", "");
            String minVersion = sharedPreferences.getString("minVersion", "");
            int versionjudge = compareversion(appversion, minVersion, context);
            if (!appversion.matches("") && versionjudge != 0) {
                // Result 2 shows the forced prompt, whose second button closes the app; result 1
                // offers the update with "Remind me Later".
                if (versionjudge == 2) {
                    loadversiondialog(context, true, context.getApplicationContext().getResources().getString(R.string.appupdateminversion), "Close app", sharedPreferences);
                } else if (versionjudge == 1) {
                    // After a reminder is dismissed, versionDialogTime holds today's date plus
                    // "shown". The default "1" means no dismissal was ever saved, so the prompt
                    // shows at once.
                    String alreadyshown = sharedPreferences.getString("versionDialogTime", "1");
                    if (!alreadyshown.matches("1")) {
                        // The prompt returns only when the stored date differs from today's, so
                        // one dismissal silences it for the rest of that calendar day; matches
                        // reads the text as a regex, and digits and slashes match themselves.
                        if ((alreadyshown != null) && (!alreadyshown.matches(Global.getCurrTimeFormat(Global.mobtimeFormat4) + "shown"))) {
                            loadversiondialog(context, false, context.getApplicationContext().getResources().getString(R.string.appupdatenormalversion), "Remind me Later", sharedPreferences);
                        }
                    } else {
                        loadversiondialog(context, false, context.getApplicationContext().getResources().getString(R.string.appupdatenormalversion), "Remind me Later", sharedPreferences);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the non-cancellable update prompt. OK opens this app's store listing through a
     * market: URI. When closeapp is true, the second button finishes the activity and ends the
     * process. Otherwise it stores today's date plus "shown" under versionDialogTime, and
     * checkForVersionDialog stays quiet until the date changes.
     */
    public static void loadversiondialog(final Activity context, final Boolean closeapp, String message, String button, final SharedPreferences sharedPreferences) {
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(context);
        alert.setCancelable(false);
        alert.setTitle(context.getApplicationContext().getResources().getString(R.string.app_name) + " App Update");
        alert.setMessage(message);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Uri uri = Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(goToMarket);
                context.overridePendingTransition(R.anim.closefrom, R.anim.closeto);
            }
        }).setNegativeButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (closeapp) {
                    dialog.dismiss();
                    context.finish();
                    System.exit(0);
                } else {
                    dialog.dismiss();
                    sharedPreferences.edit().putString("versionDialogTime", Global.getCurrTimeFormat(Global.mobtimeFormat4) + "shown").commit();
                }
            }
        });
        alert.create().show();
    }

    // Returns 2 if the installed version is below minVersion, 1 if it is below the backend version, otherwise 0
    public static int compareversion(String appversionBackend, String minVersion, Activity context) {
        int compareresult = 0;
        try {
            List<String> appver = new ArrayList<String>(Arrays.asList(appversionBackend.split("\\.")));
            List<String> appcurr = new ArrayList<String>(Arrays.asList(Global.getVersionName(context).split("\\.")));
            List<String> minver = new ArrayList<String>(Arrays.asList(minVersion.split("\\.")));
            for (int i = 0; i < minver.size(); i++) {
                try {
                    appcurr.get(i);
                } catch (IndexOutOfBoundsException e) {
                    // Pads the installed version one part at a time, so 1 compared with 1.0.2 is
                    // read as 1.0.0.
                    appcurr.add("0");
                }
                if (Integer.parseInt(appcurr.get(i)) >= Integer.parseInt(minver.get(i))) {
                    // a higher part decides: the later parts no longer count
                    if (Integer.parseInt(appcurr.get(i)) > Integer.parseInt(minver.get(i))) break;
                    continue;
                } else {
                    // A lower part only counts when the part before it did not already put the
                    // installed version ahead.
                    if (((i - 1) != -1) && (Integer.parseInt(minver.get(i - 1)) < Integer.parseInt(appcurr.get(i - 1)))) {
                        break;
                    }
                    compareresult = 2;
                    break;
                }

            }
            // The backend comparison runs only when the minimum check passed, so 2 takes
            // precedence over 1.
            if (compareresult == 0) {
                for (int i = 0; i < appver.size(); i++) {
                    try {
                        appcurr.get(i);
                    } catch (IndexOutOfBoundsException e) {
                        appcurr.add("0");
                    }
                    if (Integer.parseInt(appcurr.get(i)) >= Integer.parseInt(appver.get(i))) {
                        if (Integer.parseInt(appcurr.get(i)) > Integer.parseInt(appver.get(i))) break;
                        continue;
                    } else {
                        if (((i - 1) != -1) && (Integer.parseInt(appver.get(i - 1)) < Integer.parseInt(appcurr.get(i - 1)))) {
                            break;
                        }
                        compareresult = 1;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or lookup failure, including a null versionName, falls back to 0, so no
            // prompt is shown.
            e.printStackTrace();
            compareresult = 0;
        }
        return compareresult;
    }

    public static String getVersionName(Activity context) {
        // Returned when the package lookup throws; otherwise the manifest's versionName is used.
        String version = "1.0.0";
        try {
            version = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
