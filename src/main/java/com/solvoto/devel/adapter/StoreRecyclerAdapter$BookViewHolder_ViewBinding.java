/*
 * Binds the four view fields of a store book row holder to views in its inflated row, then clears
 * them again. The constructor looks up each field by resource ID and checks its type. Unbind nulls
 * the same fields and may run only once per binding.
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

public class StoreRecyclerAdapter$BookViewHolder_ViewBinding implements Unbinder {
    private StoreRecyclerAdapter.BookViewHolder target;

    @UiThread
    public StoreRecyclerAdapter$BookViewHolder_ViewBinding(StoreRecyclerAdapter.BookViewHolder target, View source) {
        this.target = target;

        // Each lookup throws when its ID is missing from source or the view has another type, and
        // the quoted field name goes into the error message.
        target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'containerLayout'", RelativeLayout.class);
        target.storeImage = Utils.findRequiredViewAsType(source, R.id.store_image, "field 'storeImage'", ImageView.class);
        target.storeTitleText = Utils.findRequiredViewAsType(source, R.id.store_title, "field 'storeTitleText'", TextView.class);
        target.storePriceText = Utils.findRequiredViewAsType(source, R.id.store_price, "field 'storePriceText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StoreRecyclerAdapter.BookViewHolder target = this.target;
        // A second call finds target already null and throws here, so the fields are cleared only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.containerLayout = null;
        target.storeImage = null;
        target.storeTitleText = null;
        target.storePriceText = null;
    }
}
