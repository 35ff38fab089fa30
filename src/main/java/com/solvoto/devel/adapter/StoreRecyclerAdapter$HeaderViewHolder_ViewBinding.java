/*
 * Binds the header row holder's single title field to its text view in the inflated row, and
 * clears it again on unbind, which may run only once.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class StoreRecyclerAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
    private StoreRecyclerAdapter.HeaderViewHolder target;

    @UiThread
    public StoreRecyclerAdapter$HeaderViewHolder_ViewBinding(StoreRecyclerAdapter.HeaderViewHolder target, View source) {
        this.target = target;

        // Throws if the title ID is missing from source or the view found there is not a TextView.
        target.sectionHeaderText = Utils.findRequiredViewAsType(source, R.id.title, "field 'sectionHeaderText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StoreRecyclerAdapter.HeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the field, so a repeated unbind fails at the check above.
        this.target = null;

        target.sectionHeaderText = null;
    }
}
