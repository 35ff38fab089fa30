/*
 * Binds a NotificationBadgeLayout's icon and count views and attaches a debounced click listener
 * to the badge view, which calls badgeLayoutListener. The badge view is kept in its own field so
 * unbind can remove that listener after nulling the two view fields. A second unbind throws.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class NotificationBadgeLayout_ViewBinding implements Unbinder {
  private NotificationBadgeLayout target;

  private View badgeLayoutView;

  @UiThread
  public NotificationBadgeLayout_ViewBinding(NotificationBadgeLayout target) {
    this(target, target);
  }

  @UiThread
  public NotificationBadgeLayout_ViewBinding(final NotificationBadgeLayout target, View source) {
    this.target = target;

    View view;
    target.alertImage = Utils.findRequiredViewAsType(source, R.id.alert, "field 'alertImage'", ImageView.class);
    target.unreadCountText = Utils.findRequiredViewAsType(source, R.id.unread_count, "field 'unreadCountText'", TextView.class);
    // The badge id has only a method bound, so the view is found without a cast and saved for
    // unbind.
    view = Utils.findRequiredView(source, R.id.badge_layout, "method 'badgeLayoutListener'");
    badgeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.badgeLayoutListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationBadgeLayout target = this.target;
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.alertImage = null;
    target.unreadCountText = null;

    badgeLayoutView.setOnClickListener(null);
    badgeLayoutView = null;
  }
}
