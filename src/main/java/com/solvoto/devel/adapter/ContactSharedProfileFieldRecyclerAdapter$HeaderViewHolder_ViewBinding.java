/*
 * Connects a header row holder to its layout through ButterKnife. The constructor finds the title
 * TextView in the row view and stores it on the holder. unbind clears that reference and may run
 * only once.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class ContactSharedProfileFieldRecyclerAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
    private ContactSharedProfileFieldRecyclerAdapter.HeaderViewHolder target;

    @UiThread
    public ContactSharedProfileFieldRecyclerAdapter$HeaderViewHolder_ViewBinding(ContactSharedProfileFieldRecyclerAdapter.HeaderViewHolder target, View source) {
        this.target = target;

        // Fails with an error naming headerTitle if the row view has no R.id.title view or that
        // view is not a TextView.
        target.headerTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'headerTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactSharedProfileFieldRecyclerAdapter.HeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headerTitle = null;
    }
}
