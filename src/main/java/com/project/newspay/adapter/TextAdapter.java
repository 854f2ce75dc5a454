/*
 * Lists region names from a JSON array as text rows. The current region is shown in black with the
 * semibold font, and every other region in grey with the regular font.
 */
package com.project.newspay.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.newspay.R;

import org.json.JSONArray;

public class TextAdapter extends BaseAdapter {
    private Activity activity;
    private JSONArray regions;
    private String currentregion;
    private LayoutInflater inflater;
        // constructor
    public TextAdapter(Activity activity, JSONArray regions, String currentregion) {
        this.activity = activity;
        this.regions = regions;
        this.currentregion=currentregion;
    }

    @Override
    public int getCount() {
        return regions.length();
    }
    @Override
    public Object getItem(int location) {

        // Returns null instead of throwing when the array cannot return that index, such as one
        // past its length.
        Object o= null;
        try {
            o = regions.get(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched once on first use, and a recycled row view is reused without
        // inflating again.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_name, null);
        // Both fonts are loaded from assets on every getView call.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),
                "opensanssemibold.ttf");
        Typeface tf1 = Typeface.createFromAsset(activity.getAssets(),
                "opensansregular.ttf");

        TextView region_title = convertView.findViewById(R.id.regionname);
        try {
            // optString gives an empty string for a missing or null entry, so the row is blank and
            // never matches the current region.
            region_title.setText(regions.optString(position));
            if(regions.optString(position).equals(currentregion)){
                region_title.setTextColor(Color.parseColor("#000000"));
                region_title.setTypeface(tf);
            }else {
                region_title.setTextColor(Color.parseColor("#4a4a4a"));
                region_title.setTypeface(tf1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
