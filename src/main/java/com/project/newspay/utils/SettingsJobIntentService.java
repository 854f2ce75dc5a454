/*
 * Copies the Firestore "settings" and "sources" collections into the "pref" shared preferences as
 * strings, on a JobIntentService worker thread. Callers queue work through enqueueWork, which
 * leads to onHandleWork; the intent's contents are never read. Only the first settings document is
 * used, while every source document becomes one entry of a JSON array.
 */
package com.project.newspay.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Fetches the app settings (the "settings" document and the "sources" collection) into the prefs.
 */
public class SettingsJobIntentService extends JobIntentService {
    static final int JOB_ID = 1001;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SettingsJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        try {
            // Runs on the service's worker thread, so the queries are waited for here.
            QuerySnapshot settings = Tasks.await(db.collection("settings").get());
            QuerySnapshot sources = Tasks.await(db.collection("sources").get());
            SharedPreferences.Editor editor = pref.edit();
            // With no settings document, the three settings keys keep their earlier values, but
            // "sources" is still rewritten.
            if (settings.size() > 0) {
                DocumentSnapshot setting = settings.getDocuments().get(0);
                // A missing field is stored as the text "null", since String.valueOf turns a null
                // object into that string.
                editor.putString("appVersion", String.valueOf(setting.get("appVersion")));
                editor.putString("minVersion", String.valueOf(setting.get("minVersion")));
                editor.putString("regions", new JSONArray((List<?>) setting.get("regions")).toString());
            }
            JSONArray sourcesArray = new JSONArray();
            for (DocumentSnapshot source : sources.getDocuments()) {
                // Each entry pairs the source's site field with its document id, the shape the
                // "sources" pref is read back in.
                sourcesArray.put(new JSONObject().put("site", source.get("site")).put("id", source.getId()));
            }
            editor.putString("sources", sourcesArray.toString());
            // commit writes before it returns, on this worker thread.
            editor.commit();
        } catch (JSONException | InterruptedException | ExecutionException e) {
            // On any failure the editor is never committed, so the prefs keep their earlier
            // values.
            e.printStackTrace();
        }
    }
}
