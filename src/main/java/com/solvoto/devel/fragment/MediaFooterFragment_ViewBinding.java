/*
 * Connects MediaFooterFragment's views and click handlers to a root view, after the superclass
 * binding has done its own part. The constructor looks up each required view, stores it in the
 * target's fields, and gives each clickable view a DebouncingOnClickListener that calls the
 * matching listener method. The clickable views are also kept in this class's own View fields so
 * unbind can detach them. unbind works once: it nulls the target's fields, removes every listener,
 * then lets the superclass clear its part, and a second call throws.
 */
package com.solvoto.devel.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomAutocompleteTextView;

public class MediaFooterFragment_ViewBinding extends MediaUploadFragment_ViewBinding {
  /**
   * Set to null by unbind; a null value is how a repeated unbind is detected.
   */
  private MediaFooterFragment target;

  private View view2131886730;

  private View view2131886341;

  private View view2131886731;

  private View view2131886728;

  private View view2131886339;

  private View view2131886337;

  private View view2131886732;

  private View view2131886343;

  @UiThread
  public MediaFooterFragment_ViewBinding(final MediaFooterFragment target, View source) {
    // The superclass binds its own views first, so the target is fully bound by the end of this
    // constructor.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType fails with the given description if the view is missing or has
    // another type.
    target.topBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'topBarLayout'", RelativeLayout.class);
    target.bottomBarLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout, "field 'bottomBarLayout'", RelativeLayout.class);
    target.plusImage = Utils.findRequiredViewAsType(source, R.id.plus, "field 'plusImage'", ImageView.class);
    target.commentText = Utils.findRequiredViewAsType(source, R.id.comment, "field 'commentText'", CustomAutocompleteTextView.class);
    // select_media is both a field and a click target, so it is looked up once, cast for the field
    // and kept for unbind.
    view = Utils.findRequiredView(source, R.id.select_media, "field 'selectMediaLayout' and method 'selectMediaListener'");
    target.selectMediaLayout = Utils.castView(view, R.id.select_media, "field 'selectMediaLayout'", LinearLayout.class);
    view2131886341 = view;
    // The debouncing listener collapses rapid repeated taps before selectMediaListener is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectMediaListener();
      }
    });
    target.sendImage = Utils.findRequiredViewAsType(source, R.id.send, "field 'sendImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.video_call, "field 'videoCallLayout' and method 'videoCallListener'");
    target.videoCallLayout = Utils.castView(view, R.id.video_call, "field 'videoCallLayout'", LinearLayout.class);
    view2131886731 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoCallListener();
      }
    });
    // close_layout has no target field. It is held only here so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.close_layout, "method 'closeListener'");
    view2131886728 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_layout, "method 'sendListener'");
    view2131886730 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_photo, "method 'newPhotoListener'");
    view2131886339 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newPhotoListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_video, "method 'newVideoListener'");
    view2131886337 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newVideoListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_message, "method 'textMessageListener'");
    view2131886732 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.textMessageListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.attach_item, "method 'attachItemListener'");
    view2131886343 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attachItemListener();
      }
    });
  }

  @Override
  public void unbind() {
    MediaFooterFragment target = this.target;
    // Guards against a second unbind, which would otherwise null fields twice and call
    // setOnClickListener on views already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling bottomBarLayout is what the fragment's keyboard listener checks for before changing
    // visibility.
    target.topBarLayout = null;
    target.bottomBarLayout = null;
    target.plusImage = null;
    target.commentText = null;
    target.selectMediaLayout = null;
    target.sendImage = null;
    target.videoCallLayout = null;

    // Each stored view loses its listener so no tap can reach the fragment after unbinding, and
    // the reference is then dropped.
    view2131886341.setOnClickListener(null);
    view2131886341 = null;
    view2131886731.setOnClickListener(null);
    view2131886731 = null;
    view2131886728.setOnClickListener(null);
    view2131886728 = null;
    view2131886730.setOnClickListener(null);
    view2131886730 = null;
    view2131886339.setOnClickListener(null);
    view2131886339 = null;
    view2131886337.setOnClickListener(null);
    view2131886337 = null;
    view2131886732.setOnClickListener(null);
    view2131886732 = null;
    view2131886343.setOnClickListener(null);
    view2131886343 = null;

    // The superclass clears its own bindings last, mirroring the constructor's order in reverse.
    super.unbind();
  }
}
