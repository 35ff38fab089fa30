/*
 * Inflates the add-filter layout into a frame and forwards taps on its add_filter_layout view to
 * the listener given at construction. Binding only wires that click; the layout keeps no view
 * fields.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvoto.devel.R;

/**
 * Search layout that allows the user to add filters via user interaction
 */
public class SearchAddFilterLayout extends FrameLayout{

    private SearchAddFilterListener listener;

    public SearchAddFilterLayout(Context context, SearchAddFilterListener listener) {
        super(context);

        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.search_add_filter, this, true);
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.add_filter_layout)
    public void addFilterListener() {
        // The listener comes from the constructor and is called without a null check, so it must
        // not be null.
        listener.onSearchAddFilterClicked();
    }

    public interface SearchAddFilterListener {
        void onSearchAddFilterClicked();
    }
}
