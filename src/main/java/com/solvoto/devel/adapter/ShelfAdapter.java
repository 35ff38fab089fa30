/*
 * Shows each shelf as a one-line text row holding the shelf's title, keeping ArrayAdapter's view
 * recycling and replacing only the text it sets.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvoto.devel.model.library.LibraryShelfSummaryModel;

import java.util.List;

/**
 * Lists shelves by title for the library filter dialog; getItem gives the tapped shelf.
 */
public class ShelfAdapter extends ArrayAdapter<LibraryShelfSummaryModel> {

    public ShelfAdapter(Context context, List<LibraryShelfSummaryModel> shelves) {
        super(context, android.R.layout.simple_list_item_1, shelves);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1 is a lone TextView, which ArrayAdapter returns
        // as the whole row.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Overwrites the text ArrayAdapter took from the item's toString.
        view.setText(getItem(position).getTitle());
        return view;
    }
}
