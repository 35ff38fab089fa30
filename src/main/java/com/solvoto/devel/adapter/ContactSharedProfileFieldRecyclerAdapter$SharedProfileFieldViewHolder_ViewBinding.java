/*
 * Binds a shared field row to its holder through ButterKnife: name text, value text and an unshare
 * button. unbind releases all three and clears target, so calling it twice throws.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

import info.hoang8f.widget.FButton;

public class ContactSharedProfileFieldRecyclerAdapter$SharedProfileFieldViewHolder_ViewBinding implements Unbinder {
    private ContactSharedProfileFieldRecyclerAdapter.SharedProfileFieldViewHolder target;

    @UiThread
    public ContactSharedProfileFieldRecyclerAdapter$SharedProfileFieldViewHolder_ViewBinding(ContactSharedProfileFieldRecyclerAdapter.SharedProfileFieldViewHolder target, View source) {
        this.target = target;

        target.fieldNameText = Utils.findRequiredViewAsType(source, R.id.field_name, "field 'fieldNameText'", TextView.class);
        target.fieldValueText = Utils.findRequiredViewAsType(source, R.id.field_value, "field 'fieldValueText'", TextView.class);
        // Shared rows bind unshare rather than share, so their layout must contain an R.id.unshare
        // FButton.
        target.unshareButton = Utils.findRequiredViewAsType(source, R.id.unshare, "field 'unshareButton'", FButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactSharedProfileFieldRecyclerAdapter.SharedProfileFieldViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fieldNameText = null;
        target.fieldValueText = null;
        target.unshareButton = null;
    }
}
