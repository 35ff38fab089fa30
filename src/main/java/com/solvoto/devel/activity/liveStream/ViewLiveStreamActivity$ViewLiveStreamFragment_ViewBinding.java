/*
 * Binds the six layout views of the live stream fragment into its fields and clears them again.
 * The constructor looks each view up by id in the inflated root and stores it on the target.
 * unbind nulls the same fields, and each binding can be unbound only once, since a second call
 * finds no target and throws.
 */
package com.solvoto.devel.activity.liveStream;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

import org.webrtc.SurfaceViewRenderer;

public class ViewLiveStreamActivity$ViewLiveStreamFragment_ViewBinding implements Unbinder {
  private ViewLiveStreamActivity.ViewLiveStreamFragment target;

  @UiThread
  public ViewLiveStreamActivity$ViewLiveStreamFragment_ViewBinding(ViewLiveStreamActivity.ViewLiveStreamFragment target,
      View source) {
    // The target is kept so that unbind can later reach and clear this same fragment's fields.
    this.target = target;

    // Each lookup fails if source lacks the id or the view has another type, and the quoted field
    // name goes into that failure message.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.viewerCountText = Utils.findRequiredViewAsType(source, R.id.viewer_count, "field 'viewerCountText'", TextView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.stream_video_view, "field 'videoView'", SurfaceViewRenderer.class);
    target.bookNameText = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookNameText'", TextView.class);
    target.streamNameText = Utils.findRequiredViewAsType(source, R.id.stream_name, "field 'streamNameText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local first so the field can be nulled before the views are
    // cleared.
    ViewLiveStreamActivity.ViewLiveStreamFragment target = this.target;
    // A null target means unbind has already run for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.viewerCountText = null;
    target.videoView = null;
    target.bookNameText = null;
    target.streamNameText = null;
  }
}
