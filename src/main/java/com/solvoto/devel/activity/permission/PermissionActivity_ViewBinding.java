/*
 * Binds PermissionActivity's three views and two click handlers on top of the base activity
 * binding. The one-argument constructor looks the views up from the window's decor view. Each
 * required lookup throws if the layout lacks the id, so any layout a subclass sets must contain
 * all five views. The deny and grant buttons are kept in fields so that unbind can detach their
 * listeners.
 */
package com.solvoto.devel.activity.permission;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity_ViewBinding;

public class PermissionActivity_ViewBinding extends AbstractActivity_ViewBinding {
  private PermissionActivity target;

  private View view2131886254;
  private View view2131886255;

  @UiThread
  public PermissionActivity_ViewBinding(PermissionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PermissionActivity_ViewBinding(final PermissionActivity target, View source) {
    super(target, source);

    this.target = target;

    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.permission_container, "field 'containerLayout'", RelativeLayout.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description_text, "field 'descriptionText'", TextView.class);
    target.securityImage = Utils.findRequiredViewAsType(source, R.id.security_image, "field 'securityImage'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.deny_button, "method 'onClickDeny'");
    view2131886254 = view;
    // ButterKnife's debouncing listener, so a rapid repeat tap does not run the handler and finish
    // the screen a second time.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDeny();
      }
    });
    view = Utils.findRequiredView(source, R.id.grant_button, "method 'onClickGrant'");
    view2131886255 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGrant();
      }
    });
  }

  @Override
  public void unbind() {
    PermissionActivity target = this.target;
    // Nulling target before clearing makes a repeated unbind throw instead of touching cleared
    // views. Both listeners are removed before super.unbind runs.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
    target.descriptionText = null;
    target.securityImage = null;

    view2131886254.setOnClickListener(null);
    view2131886254 = null;
    view2131886255.setOnClickListener(null);
    view2131886255 = null;

    super.unbind();
  }
}
