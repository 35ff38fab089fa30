package com.solvoto.devel.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Backs a spinner of plain strings. The list is kept by reference, so insert and remove change the
 * caller's list; pass a resizable one (not the fixed-size list of Arrays.asList).
 */
public class StringArrayAdapter extends ArrayAdapter<String> {

    public StringArrayAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
