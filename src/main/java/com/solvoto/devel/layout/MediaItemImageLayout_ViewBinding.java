/*
 * Connects MediaItemImageLayout's @BindView fields and @OnClick methods to the views found in a
 * source view, and undoes all of it on unbind. Clicks go through DebouncingOnClickListener, which
 * filters out rapid repeat taps before calling the layout's handler methods.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class MediaItemImageLayout_ViewBinding implements Unbinder {
  private MediaItemImageLayout target;

  /**
   * The two clickable views are kept so unbind can remove their click listeners: view2131886734
   * holds the image container and view2131886736 the settings area.
   */
  private View view2131886734;
  private View view2131886736;

  @UiThread
  public MediaItemImageLayout_ViewBinding(MediaItemImageLayout target) {
    // With one argument the layout is both the target and the tree searched for views.
    this(target, target);
  }

  @UiThread
  public MediaItemImageLayout_ViewBinding(final MediaItemImageLayout target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the text names the field and method
    // for that error message.
    view = Utils.findRequiredView(source, R.id.image_container_layout, "field 'imageContainerLayout' and method 'imageContainerLayoutListener'");
    target.imageContainerLayout = Utils.castView(view, R.id.image_container_layout, "field 'imageContainerLayout'", CardView.class);
    view2131886734 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageContainerLayoutListener();
      }
    });
    target.imageView = Utils.findRequiredViewAsType(source, R.id.attachment_image, "field 'imageView'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.placeholder_progress, "field 'progressBar'", ProgressBar.class);
    target.detailLayout = Utils.findRequiredViewAsType(source, R.id.detail_layout, "field 'detailLayout'", RelativeLayout.class);
    target.attachmentName = Utils.findRequiredViewAsType(source, R.id.attachment_name, "field 'attachmentName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.attachment_settings_layout, "field 'attachmentSettingsLayout' and method 'settingsLayoutListener'");
    target.attachmentSettingsLayout = Utils.castView(view, R.id.attachment_settings_layout, "field 'attachmentSettingsLayout'", RelativeLayout.class);
    view2131886736 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingsLayoutListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaItemImageLayout target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this any use of these fields on the layout throws NullPointerException instead of
    // reaching a detached view.
    target.imageContainerLayout = null;
    target.imageView = null;
    target.progressBar = null;
    target.detailLayout = null;
    target.attachmentName = null;
    target.attachmentSettingsLayout = null;

    view2131886734.setOnClickListener(null);
    view2131886734 = null;
    view2131886736.setOnClickListener(null);
    view2131886736 = null;
  }
}
