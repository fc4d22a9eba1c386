/*
 * Adapts a list of LinkedFamilyMember objects for a spinner. getView and getDropDownView both go
 * through getNameView and differ only in the platform layout they inflate, so the closed spinner
 * and its open list show the same name for each position.
 */
package com.evralix.shopwellandroid.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the family members ("Me" first) by name in the action bar's family spinner.
 */
public class FamilySpinnerAdapter extends BaseAdapter {

    private List<LinkedFamilyMember> familyList;
    private Context context;

    public FamilySpinnerAdapter(List<LinkedFamilyMember> familyList, Context context) {
        this.familyList = familyList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return familyList.size();
    }

    @Override
    public Object getItem(int position) {
        return familyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getNameView(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getNameView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View getNameView(int layout, int position, View convertView, ViewGroup parent) {
        // The cast to TextView below holds because both platform spinner layouts have a TextView
        // as their root.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(familyList.get(position).getName());
        return convertView;
    }
}
