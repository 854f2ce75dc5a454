/*
 * Backs an expandable list with a list of header strings and a map from each header to its child
 * strings. Counts, items and views are all found through the header string at a group position.
 * Group rows and child rows go through one row builder, which splits each string on underscores
 * into three text views. The two kinds of row differ only in the label's weight: bold for headers,
 * normal for children.
 */
package com.project.newspay.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.project.newspay.R;

import java.util.HashMap;
import java.util.List;

/**
 * The coin history: each header (a month) and child (a week) is a "label_total_income" string,
 * shown as its label, its total and its processed income.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> headers;
    /**
     * Keyed by the exact header strings in headers, so child counts and children are reached
     * through the header string, not through the group position.
     */
    private final HashMap<String, List<String>> children;

    public ExpandableListAdapter(Context context, List<String> headers, HashMap<String, List<String>> children) {
        this.context = context;
        this.headers = headers;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(headers.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their own group and repeat from group to group, which
        // fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row((String) getGroup(groupPosition), Typeface.BOLD, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row((String) getChild(groupPosition, childPosition), Typeface.NORMAL, convertView, parent);
    }

    /**
     * Expects "label_total_income" with at least two underscores, so that there are three parts:
     * "Week 1_120_60" gives the label "Week 1", "Total 120" and "Income 60". An underscore inside
     * the label would shift the parts. A recycled convertView keeps its old values, so the text
     * and the typeface are set again on every call.
     */
    private View row(String labelTotalIncome, int style, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_history, parent, false);
        }
        String[] parts = labelTotalIncome.split("_");
        TextView label = convertView.findViewById(R.id.history_label);
        label.setText(parts[0].trim());
        label.setTypeface(null, style);
        ((TextView) convertView.findViewById(R.id.history_total)).setText("Total " + parts[1]);
        ((TextView) convertView.findViewById(R.id.history_income)).setText("Income " + parts[2]);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
