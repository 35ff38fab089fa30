/*
 * Uses the platform's simple spinner layouts and overrides both the closed and the drop-down views
 * only to swap the text the base adapter sets, the item's toString, for the chapter title.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvoto.devel.model.book.ContentChapterModel;

import java.util.List;

/**
 * Backs the chapter spinner of the add-page screen. Each row shows a chapter's title; getItem
 * gives the chapter at the spinner position.
 */
public class BookChaptersArrayAdapter extends ArrayAdapter<ContentChapterModel> {

    public BookChaptersArrayAdapter(Context context, List<ContentChapterModel> chapters) {
        // The base adapter inflates simple_spinner_item for the closed spinner, and, as set here,
        // simple_spinner_dropdown_item for the open list.
        super(context, android.R.layout.simple_spinner_item, chapters);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base call fills the text from toString, and the title then replaces it. The cast
        // holds because the platform layout is a single TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getTitle());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Same replacement for the rows of the open list.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getTitle());
        return view;
    }
}
