/*
 * Wires the gif viewer fragment's container layout, image view and progress bar to views found by
 * id in the root that onCreateView inflates, and nulls them again when onDestroyView calls unbind,
 * so the binding must exist before the Glide listener touches those fields.
 */
package com.solvoto.devel.activity.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class ImageGifViewerActivity$ImageGifViewerFragment_ViewBinding implements Unbinder {
  private ImageGifViewerActivity.ImageGifViewerFragment target;

  @UiThread
  public ImageGifViewerActivity$ImageGifViewerFragment_ViewBinding(ImageGifViewerActivity.ImageGifViewerFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, naming the quoted
    // field.
    target.imageContainerLayout = Utils.findRequiredViewAsType(source, R.id.image_container, "field 'imageContainerLayout'", RelativeLayout.class);
    target.itemImage = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'itemImage'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.placeholder_progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageGifViewerActivity.ImageGifViewerFragment target = this.target;
    // A second unbind fails here; target is cleared first, so the binding keeps no fragment
    // reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageContainerLayout = null;
    target.itemImage = null;
    target.progressBar = null;
  }
}
