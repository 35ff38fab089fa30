package com.solvoto.devel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvoto.devel.model.user.UserProfileSimpleField;

import java.util.List;

/**
 * Backs the spinner of a COMBO profile field. Each row shows an option's value; the blank first
 * option the callers add has no value and shows as an empty row.
 */
public class FieldArrayAdapter extends ArrayAdapter<UserProfileSimpleField> {

    public FieldArrayAdapter(Context context, List<UserProfileSimpleField> options) {
        super(context, android.R.layout.simple_spinner_item, options);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getValue());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getValue());
        return view;
    }

    /**
     * Returns the first option with this id, or null when none has it. The blank option has id 0.
     */
    public UserProfileSimpleField getItemById(int id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() == id) {
                return getItem(i);
            }
        }
        return null;
    }
}
