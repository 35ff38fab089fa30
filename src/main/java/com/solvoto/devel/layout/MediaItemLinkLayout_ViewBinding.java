/*
 * Connects a MediaItemLinkLayout's five view fields to the views with matching ids inside a source
 * view, and later clears them. The constructor looks up each required view and casts it to the
 * field's type. Unbind then nulls the stored target and every field, and it may run only once per
 * binding.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class MediaItemLinkLayout_ViewBinding implements Unbinder {
  private MediaItemLinkLayout target;

  @UiThread
  public MediaItemLinkLayout_ViewBinding(MediaItemLinkLayout target) {
    // Uses the layout itself as the root to search, so the ids must sit inside its own inflated
    // hierarchy.
    this(target, target);
  }

  @UiThread
  public MediaItemLinkLayout_ViewBinding(MediaItemLinkLayout target, View source) {
    this.target = target;

    target.linkContainerLayout = Utils.findRequiredViewAsType(source, R.id.link_container, "field 'linkContainerLayout'", LinearLayout.class);
    target.linkImage = Utils.findRequiredViewAsType(source, R.id.link_image, "field 'linkImage'", ImageView.class);
    target.linkTitleText = Utils.findRequiredViewAsType(source, R.id.link_title, "field 'linkTitleText'", TextView.class);
    target.linkDomainText = Utils.findRequiredViewAsType(source, R.id.link_domain, "field 'linkDomainText'", TextView.class);
    target.linkDescriptionText = Utils.findRequiredViewAsType(source, R.id.link_description, "field 'linkDescriptionText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaItemLinkLayout target = this.target;
    // A second unbind call fails here, because the first call already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linkContainerLayout = null;
    target.linkImage = null;
    target.linkTitleText = null;
    target.linkDomainText = null;
    target.linkDescriptionText = null;
  }
}
