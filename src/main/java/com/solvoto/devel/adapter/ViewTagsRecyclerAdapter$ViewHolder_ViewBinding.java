/*
 * Binds the views of a tag row holder. The constructor looks up seven views in the inflated row by
 * ID and assigns them to the holder's fields. unbind clears those fields again, so the holder no
 * longer references its views.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class ViewTagsRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ViewTagsRecyclerAdapter.ViewHolder target;

    @UiThread
    public ViewTagsRecyclerAdapter$ViewHolder_ViewBinding(ViewTagsRecyclerAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup fails, naming the quoted field, if the ID is absent or the view has another
        // type. The separator needs no cast, so it uses the plain lookup.
        target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'containerLayout'", RelativeLayout.class);
        target.labelText = Utils.findRequiredViewAsType(source, R.id.label, "field 'labelText'", TextView.class);
        target.nameText = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameText'", TextView.class);
        target.usernameText = Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameText'", TextView.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.removeLayout = Utils.findRequiredViewAsType(source, R.id.remove_tag_layout, "field 'removeLayout'", RelativeLayout.class);
        target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ViewTagsRecyclerAdapter.ViewHolder target = this.target;
        // target is cleared before the fields are, so a second unbind call throws here instead of
        // running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.containerLayout = null;
        target.labelText = null;
        target.nameText = null;
        target.usernameText = null;
        target.image = null;
        target.removeLayout = null;
        target.separator = null;
    }
}
