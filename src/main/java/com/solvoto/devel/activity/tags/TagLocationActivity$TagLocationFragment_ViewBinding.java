/*
 * Connects three views from the fragment's layout to TagLocationFragment's fields by view id, and
 * sets them back to null in unbind.
 */
package com.solvoto.devel.activity.tags;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class TagLocationActivity$TagLocationFragment_ViewBinding implements Unbinder {
  private TagLocationActivity.TagLocationFragment target;

  @UiThread
  public TagLocationActivity$TagLocationFragment_ViewBinding(TagLocationActivity.TagLocationFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type, and the
    // quoted field name goes into that error message.
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.search_layout, "field 'searchLayout'", LinearLayout.class);
    target.searchLocationCheckBox = Utils.findRequiredViewAsType(source, R.id.search_location, "field 'searchLocationCheckBox'", AppCompatCheckBox.class);
    target.selectedLocationLayout = Utils.findRequiredViewAsType(source, R.id.selected_location_layout, "field 'selectedLocationLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagLocationActivity.TagLocationFragment target = this.target;
    // After the first unbind, target is null, so a second call fails here instead of silently
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchLayout = null;
    target.searchLocationCheckBox = null;
    target.selectedLocationLayout = null;
  }
}
