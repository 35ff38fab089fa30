/*
 * Fills SearchFilterLayout's three annotated view fields by looking up their ids, and clears them
 * again on unbind.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class SearchFilterLayout_ViewBinding implements Unbinder {
    private SearchFilterLayout target;

    @UiThread
    public SearchFilterLayout_ViewBinding(SearchFilterLayout target) {
        // Uses the layout itself as the view root to search, which fits because the layout
        // inflates its content into itself.
        this(target, target);
    }

    @UiThread
    public SearchFilterLayout_ViewBinding(SearchFilterLayout target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception if the id is absent or the view is not of
        // the requested class.
        target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'containerLayout'", FrameLayout.class);
        target.filterTypeText = Utils.findRequiredViewAsType(source, R.id.filter_type, "field 'filterTypeText'", TextView.class);
        target.filterNameText = Utils.findRequiredViewAsType(source, R.id.filter_name, "field 'filterNameText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchFilterLayout target = this.target;
        // Unbind works only once. A second call throws because the target has already been set to
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.containerLayout = null;
        target.filterTypeText = null;
        target.filterNameText = null;
    }
}
