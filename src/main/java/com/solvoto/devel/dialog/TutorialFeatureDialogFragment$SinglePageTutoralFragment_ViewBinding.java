/*
 * Looks up each view of a single tutorial page by resource id in the given root view and stores it
 * in the matching field of the page fragment, then clears those fields on unbind. The constructor
 * does all binding at once, and each instance can be unbound only once: a second call finds target
 * already null and throws.
 */
package com.solvoto.devel.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;
import com.solvoto.devel.widgets.SeekBarEventMediaController;
import com.solvoto.devel.widgets.SeekBarEventVideoView;
import com.solvoto.devel.widgets.TouchImageView;

public class TutorialFeatureDialogFragment$SinglePageTutoralFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null afterwards marks the bindings as cleared.
   */
  private TutorialFeatureDialogFragment.SinglePageTutoralFragment target;

  @UiThread
  public TutorialFeatureDialogFragment$SinglePageTutoralFragment_ViewBinding(TutorialFeatureDialogFragment.SinglePageTutoralFragment target,
      View source) {
    this.target = target;

    // Each lookup is required: the ButterKnife helper throws if the id is missing from source, and
    // the quoted field name appears in that error.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", CustomNestedScrollBarView.class);
    target.textHeader = Utils.findRequiredViewAsType(source, R.id.text_header, "field 'textHeader'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", RelativeLayout.class);
    target.sbVideoPreview = Utils.findRequiredViewAsType(source, R.id.pr_video_view_sb, "field 'sbVideoPreview'", SeekBarEventVideoView.class);
    target.sbMediaController = Utils.findRequiredViewAsType(source, R.id.play_video_controller, "field 'sbMediaController'", SeekBarEventMediaController.class);
    target.imageLayout = Utils.findRequiredViewAsType(source, R.id.image_layout, "field 'imageLayout'", RelativeLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.pr_image_view, "field 'imageView'", TouchImageView.class);
    target.transcodingMessageText = Utils.findRequiredViewAsType(source, R.id.transcoding_message, "field 'transcodingMessageText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialFeatureDialogFragment.SinglePageTutoralFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so any later unbind hits the null check above.
    this.target = null;

    // Afterwards the fragment's view fields are null, which handleVideoViewEvent checks through
    // sbVideoPreview before touching the video.
    target.scrollView = null;
    target.textHeader = null;
    target.text = null;
    target.videoLayout = null;
    target.sbVideoPreview = null;
    target.sbMediaController = null;
    target.imageLayout = null;
    target.imageView = null;
    target.transcodingMessageText = null;
  }
}
