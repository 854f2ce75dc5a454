/*
 * Fills each list row with an image and a name taken from two parallel arrays at the same
 * position; the ArrayAdapter holds the names, and getItem returns them.
 */
package com.project.newspay.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.newspay.R;

/**
 * A row a category: its image and its name. The item at a position is the name.
 */
public class ImageTextAdapter extends ArrayAdapter<String> {
    private final int rowLayout;
    private final TypedArray images;

    public ImageTextAdapter(Context context, int rowLayout, String[] names, TypedArray images) {
        super(context, rowLayout, names);
        this.rowLayout = rowLayout;
        this.images = images;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and both of its views are set on every call. getResourceId
        // falls back to 0 when the typed array has no resource at that position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.imagetext_image)).setImageResource(images.getResourceId(position, 0));
        ((TextView) convertView.findViewById(R.id.imagetext_name)).setText(getItem(position));
        return convertView;
    }
}
