/*
 * Binds the views of an AbstractVideoFragment layout into its fields and wires three click
 * handlers, then undoes all of it in unbind. The constructor looks up each view in the source
 * view. Optional lookups leave a field null when the layout lacks the id, while required lookups
 * throw with the quoted field or method description. The three clickable views are also kept in
 * this object's own fields so unbind can detach their listeners. The constructor runs on the UI
 * thread before the fragment uses any bound field, and unbind may run only once.
 */
package com.solvoto.devel.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class AbstractVideoFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind sets this to null, which marks the binding as
   * released.
   */
  private AbstractVideoFragment target;

  /**
   * Clickable view kept only so unbind can remove its listener; the two fields below exist for the
   * same reason.
   */
  private View view2131886439;

  private View view2131886440;

  private View view2131886443;

  @UiThread
  public AbstractVideoFragment_ViewBinding(final AbstractVideoFragment target, View source) {
    this.target = target;

    View view;
    // Plain lookup with no type check, so the field is null when the layout has no such id.
    target.video_toolbar = source.findViewById(R.id.video_toolbar);
    target.video_toolbar_icon = Utils.findOptionalViewAsType(source, R.id.video_toolbar_icon, "field 'video_toolbar_icon'", ImageView.class);
    // The description names the handler method, so a missing view fails with a message pointing at
    // onClickShare; the same view is then cast and stored in the share field.
    view = Utils.findRequiredView(source, R.id.video_toolbar_action_share, "method 'onClickShare'");
    target.video_toolbar_action_share = Utils.castView(view, R.id.video_toolbar_action_share, "field 'video_toolbar_action_share'", ImageView.class);
    view2131886439 = view;
    // Forwards to the fragment through a listener that drops rapid repeat clicks; the anonymous
    // class captures target, which is why unbind must clear it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.video_toolbar_action_hd, "method 'onClickToggleHd'");
    target.video_toolbar_action_hd = Utils.castView(view, R.id.video_toolbar_action_hd, "field 'video_toolbar_action_hd'", ImageView.class);
    view2131886440 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickToggleHd();
      }
    });
    // Optional lookups like this leave the field null when the layout lacks the id, so fragment
    // code must null-check these fields.
    target.video_toolbar_action_fullscreen = Utils.findOptionalViewAsType(source, R.id.video_toolbar_action_fullscreen, "field 'video_toolbar_action_fullscreen'", ImageView.class);
    target.chapter_video_container = source.findViewById(R.id.chapter_video_container);
    target.video_surface_container = Utils.findOptionalViewAsType(source, R.id.video_surface_container, "field 'video_surface_container'", FrameLayout.class);
    target.chapter_video_surface = Utils.findOptionalViewAsType(source, R.id.chapter_video_surface, "field 'chapter_video_surface'", SurfaceView.class);
    target.chapter_video_loading = Utils.findOptionalViewAsType(source, R.id.chapter_video_loading, "field 'chapter_video_loading'", ContentLoadingProgressBar.class);
    target.chapter_captions_container = Utils.findOptionalViewAsType(source, R.id.chapter_captions_container, "field 'chapter_captions_container'", NestedScrollView.class);
    // Caption text is required because it carries a click handler, so a layout without it fails
    // here.
    view = Utils.findRequiredView(source, R.id.chapter_caption_text, "method 'onClickCaptionText'");
    target.chapter_caption_text = Utils.castView(view, R.id.chapter_caption_text, "field 'chapter_caption_text'", TextView.class);
    view2131886443 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCaptionText();
      }
    });
    target.videoOptimizationLayout = Utils.findOptionalViewAsType(source, R.id.video_optimization_layout, "field 'videoOptimizationLayout'", CardView.class);
  }

  /**
   * Reads and nulls target first, so a second call finds null and throws instead of clearing
   * twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    AbstractVideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.video_toolbar = null;
    target.video_toolbar_icon = null;
    target.video_toolbar_action_share = null;
    target.video_toolbar_action_hd = null;
    target.video_toolbar_action_fullscreen = null;
    target.chapter_video_container = null;
    target.video_surface_container = null;
    target.chapter_video_surface = null;
    target.chapter_video_loading = null;
    target.chapter_captions_container = null;
    target.chapter_caption_text = null;
    target.videoOptimizationLayout = null;

    // Removing the listeners drops the anonymous handlers that hold the fragment, so the views no
    // longer keep it reachable.
    view2131886439.setOnClickListener(null);
    view2131886439 = null;
    view2131886440.setOnClickListener(null);
    view2131886440 = null;
    view2131886443.setOnClickListener(null);
    view2131886443 = null;
  }
}
