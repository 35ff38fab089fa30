/*
 * Attaches the name row layout and its text view to a SelectAgentRecyclerAdapter.ViewHolder. The
 * constructor finds both ids under the source view, and unbind nulls them and the stored holder,
 * so it can succeed once.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class SelectAgentRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SelectAgentRecyclerAdapter.ViewHolder target;

  @UiThread
  public SelectAgentRecyclerAdapter$ViewHolder_ViewBinding(SelectAgentRecyclerAdapter.ViewHolder target, View source) {
    this.target = target;

    // nameLayout must be present, since the holder attaches its selection click handler to it.
    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.name_layout, "field 'nameLayout'", LinearLayout.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectAgentRecyclerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLayout = null;
    target.nameText = null;
  }
}
