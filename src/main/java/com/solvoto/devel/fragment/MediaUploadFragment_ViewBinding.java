/*
 * Butter Knife binding for MediaUploadFragment: the constructor looks up the four progress views
 * in the given root by id and assigns them, and unbind clears them. findRequiredViewAsType throws
 * if a view is missing or has another type.
 */
package com.solvoto.devel.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class MediaUploadFragment_ViewBinding implements Unbinder {
  private MediaUploadFragment target;

  @UiThread
  public MediaUploadFragment_ViewBinding(MediaUploadFragment target, View source) {
    this.target = target;

    target.mediaLoadingLayout = Utils.findRequiredViewAsType(source, R.id.media_loading_layout, "field 'mediaLoadingLayout'", RelativeLayout.class);
    target.uploadNameText = Utils.findRequiredViewAsType(source, R.id.upload_name, "field 'uploadNameText'", TextView.class);
    target.uploadTimestampText = Utils.findRequiredViewAsType(source, R.id.upload_timestamp, "field 'uploadTimestampText'", TextView.class);
    target.uploadProgress = Utils.findRequiredViewAsType(source, R.id.upload_progress, "field 'uploadProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaUploadFragment target = this.target;
    // target serves as the bound flag, so clearing it makes unbind single-use; a second call
    // throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mediaLoadingLayout = null;
    target.uploadNameText = null;
    target.uploadTimestampText = null;
    target.uploadProgress = null;
  }
}
