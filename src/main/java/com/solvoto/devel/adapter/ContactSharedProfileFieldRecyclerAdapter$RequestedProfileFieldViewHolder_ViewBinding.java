/*
 * Binds the four views of a requested field row to its holder through ButterKnife: name, value,
 * share button and dismiss button. unbind nulls each of them and clears target, so the binding is
 * spent after one call and a repeat call throws. The adapter reads these fields in
 * onBindViewHolder and in the click handlers.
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

public class ContactSharedProfileFieldRecyclerAdapter$RequestedProfileFieldViewHolder_ViewBinding implements Unbinder {
    private ContactSharedProfileFieldRecyclerAdapter.RequestedProfileFieldViewHolder target;

    @UiThread
    public ContactSharedProfileFieldRecyclerAdapter$RequestedProfileFieldViewHolder_ViewBinding(ContactSharedProfileFieldRecyclerAdapter.RequestedProfileFieldViewHolder target, View source) {
        this.target = target;

        target.fieldNameText = Utils.findRequiredViewAsType(source, R.id.field_name, "field 'fieldNameText'", TextView.class);
        target.fieldValueText = Utils.findRequiredViewAsType(source, R.id.field_value, "field 'fieldValueText'", TextView.class);
        target.shareButton = Utils.findRequiredViewAsType(source, R.id.share, "field 'shareButton'", FButton.class);
        // Only the requested layout needs a dismiss view of type FButton; the other field rows
        // bind no such view.
        target.dismissButton = Utils.findRequiredViewAsType(source, R.id.dismiss, "field 'dismissButton'", FButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactSharedProfileFieldRecyclerAdapter.RequestedProfileFieldViewHolder target = this.target;
        // Copying target to a local and then nulling the field marks the binding as spent before
        // the views are cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fieldNameText = null;
        target.fieldValueText = null;
        target.shareButton = null;
        target.dismissButton = null;
    }
}
