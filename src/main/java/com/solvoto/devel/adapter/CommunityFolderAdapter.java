package com.solvoto.devel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvoto.devel.model.community.CommunityFolderModel;

import java.util.List;

/**
 * Spinner entries for choosing a community folder, one row per folder showing its title. The list
 * is kept by reference; getItem and getPosition work on it.
 */
public class CommunityFolderAdapter extends ArrayAdapter<CommunityFolderModel> {

    public CommunityFolderAdapter(Context context, List<CommunityFolderModel> folders) {
        super(context, android.R.layout.simple_spinner_item, folders);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        setTitle(view, position);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        setTitle(view, position);
        return view;
    }

    /**
     * The folder model has no toString, so the title replaces the text ArrayAdapter put in. A
     * default-constructed folder (no title) shows an empty row.
     */
    private void setTitle(View view, int position) {
        TextView titleText = (TextView) view.findViewById(android.R.id.text1);
        titleText.setText(getItem(position).getTitle());
    }
}
