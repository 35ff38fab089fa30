/*
 * Copies four views from a ContactDetailsFragment's inflated layout into that fragment's fields,
 * and sets those fields back to null on unbind. Each view is found by resource id and expected
 * type, so a missing or wrongly typed view fails at construction and the error message names the
 * field.
 */
package com.solvoto.devel.activity.contact;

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

/**
 * Holds the fragment between binding and unbinding; a null target marks the bindings as already
 * cleared.
 */
public class ContactDetailsActivity$ContactDetailsFragment_ViewBinding implements Unbinder {
    private ContactDetailsActivity.ContactDetailsFragment target;

    @UiThread
    public ContactDetailsActivity$ContactDetailsFragment_ViewBinding(ContactDetailsActivity.ContactDetailsFragment target, View source) {
        this.target = target;

        target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
        target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactDetailsActivity.ContactDetailsFragment target = this.target;
        // A second unbind throws here because the first call nulled target; the fragment unbinds
        // once, in onDestroyView.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressLayout = null;
        target.progressBar = null;
        target.listView = null;
        target.emptyText = null;
    }
}
