/*
 * Binds four views of the extensions search fragment's layout to its fields and later clears them.
 * The constructor looks up each view by id and assigns it to the fragment. unbind() nulls those
 * fields and may run only once per binding.
 */
package com.solvoto.devel.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

public class SearchExtensionsFragment_ViewBinding implements Unbinder {
    private SearchExtensionsFragment target;

    @UiThread
    public SearchExtensionsFragment_ViewBinding(SearchExtensionsFragment target, View source) {
        this.target = target;

        // Each lookup fails with an exception if the id is missing from the inflated layout or the
        // view has another type. The quoted field name is used in that error message.
        target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
        target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchExtensionsFragment target = this.target;
        // A second unbind() finds target already null and throws, so each binding can be released
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressLayout = null;
        target.progressBar = null;
        target.listView = null;
        target.emptyText = null;
    }
}
