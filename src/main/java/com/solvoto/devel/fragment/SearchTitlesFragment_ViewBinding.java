/*
 * Connects the titles search fragment to the views of its inflated layout. The constructor looks
 * up six views by id, assigns them to the fragment's fields, and routes clicks on the library
 * check box to the fragment's searchLibraryListener. unbind() clears all six fields and detaches
 * that click listener. unbind() may run only once.
 */
package com.solvoto.devel.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

public class SearchTitlesFragment_ViewBinding implements Unbinder {
    /**
     * Held only between construction and unbind; a null value marks the binding as released.
     */
    private SearchTitlesFragment target;

    /**
     * Kept so unbind() can remove the click listener it attached, which holds a reference to the
     * fragment.
     */
    private View searchLibraryView;

    @UiThread
    public SearchTitlesFragment_ViewBinding(final SearchTitlesFragment target, View source) {
        this.target = target;

        View view;
        target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        // The view is found once and then cast, because the same view fills a field and also
        // receives the click handler. The message names both uses so a missing id reports each of
        // them.
        view = Utils.findRequiredView(source, R.id.search_library, "field 'searchLibraryCheckBox' and method 'searchLibraryListener'");
        target.searchLibraryCheckBox = Utils.castView(view, R.id.search_library, "field 'searchLibraryCheckBox'", AppCompatCheckBox.class);
        searchLibraryView = view;
        // ButterKnife's debouncing listener is used so that quick repeated clicks are collapsed
        // rather than each reaching the handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // A check box toggles its state before its click listener runs, so
                // searchLibraryListener reads the new checked state when it enables or disables
                // the adapter's rows.
                target.searchLibraryListener();
            }
        });
        target.includeStoreCheckBox = Utils.findRequiredViewAsType(source, R.id.include_store, "field 'includeStoreCheckBox'", AppCompatCheckBox.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
        target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchTitlesFragment target = this.target;
        // Like the fields, this can be released only once; a repeat call throws instead of
        // dereferencing the null view below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressLayout = null;
        target.progressBar = null;
        target.searchLibraryCheckBox = null;
        target.includeStoreCheckBox = null;
        target.listView = null;
        target.emptyText = null;

        // Removing the listener drops the anonymous class's reference to the fragment, so the
        // detached view no longer reaches it.
        searchLibraryView.setOnClickListener(null);
        searchLibraryView = null;
    }
}
