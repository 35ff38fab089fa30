/*
 * Fills the four view fields of an EmptyDataLayout from a view tree when built, and empties them
 * in unbind. One binding serves one bind-and-unbind cycle, since unbind drops its target and a
 * second call throws.
 */
package com.solvoto.devel.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.solvoto.devel.R;

/**
 * Binds the views and click handlers of EmptyDataLayout that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class EmptyDataLayout_ViewBinding implements Unbinder {
  private EmptyDataLayout target;

  @UiThread
  public EmptyDataLayout_ViewBinding(EmptyDataLayout target) {
    // The layout is its own view tree, so its fields are looked up among its own views.
    this(target, target);
  }

  @UiThread
  public EmptyDataLayout_ViewBinding(final EmptyDataLayout target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent or the view has another type, naming the field in
    // its message.
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.data_container, "field 'containerLayout'", LinearLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'emptyText'", TextView.class);
    target.subText = Utils.findRequiredViewAsType(source, R.id.subtext, "field 'subText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmptyDataLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target reference marks the binding as used up and stops it from keeping the
    // layout alive.
    this.target = null;

    target.containerLayout = null;
    target.image = null;
    target.emptyText = null;
    target.subText = null;
  }
}
