/*
 * Reads the region list, stored as a JSON array string in the "pref" prefs, and shows it with the
 * current region passed to the adapter. The tapped region goes back to the caller as a result
 * extra.
 */
package com.project.newspay.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.project.newspay.R;
import com.project.newspay.adapter.TextAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Region picker: lists the stored regions and returns the tapped one as "currentregion".
 */
public class RegionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the categories layout, which supplies the lstView list.
        setContentView(R.layout.activity_categories);
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        JSONArray regions = new JSONArray();
        try {
            // A missing pref parses as "[]", and a bad one leaves the empty array, so the list is
            // simply empty.
            regions = new JSONArray(pref.getString("regions", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ListView listView = findViewById(R.id.lstView);
        listView.setAdapter(new TextAdapter(this, regions, pref.getString("currentregion", "")));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("currentregion", listView.getItemAtPosition(position).toString());
                // Leaving with back sets no result, so the caller gets RESULT_CANCELED and no
                // extra.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
