package com.solvoto.devel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvoto.devel.model.segment.CriterionTemplateModel;

import java.util.List;

/**
 * Spinner of criterion templates, each shown by its title. Entry 0 is the "select" header
 * the caller puts in. The list is kept by reference.
 */
public class SegmentCriteriaAdapter extends ArrayAdapter<CriterionTemplateModel> {

    public SegmentCriteriaAdapter(Context context, List<CriterionTemplateModel> values) {
        super(context, android.R.layout.simple_spinner_item, values);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        setText(view, position);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        setText(view, position);
        return view;
    }

    /**
     * The model has no toString, so its title replaces the text ArrayAdapter put in.
     */
    private void setText(View view, int position) {
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(getItem(position).getTitle());
    }
}
