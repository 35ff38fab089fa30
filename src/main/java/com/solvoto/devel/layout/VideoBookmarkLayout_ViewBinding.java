/*
 * Binds a VideoBookmarkLayout by storing its title and length views on it. It also puts a click
 * listener on the container view that calls videoBookmarkContainerListener. containerView is kept
 * so unbind can detach that listener. unbind clears the text fields and removes the listener, and
 * a second call throws.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class VideoBookmarkLayout_ViewBinding implements Unbinder {
  private VideoBookmarkLayout target;

  /**
   * Held only so unbind can remove the click listener it set.
   */
  private View containerView;

  @UiThread
  public VideoBookmarkLayout_ViewBinding(VideoBookmarkLayout target) {
    this(target, target);
  }

  @UiThread
  public VideoBookmarkLayout_ViewBinding(final VideoBookmarkLayout target, View source) {
    this.target = target;

    target.bookmarkTitleText = Utils.findRequiredViewAsType(source, R.id.video_bookmark_title, "field 'bookmarkTitleText'", TextView.class);
    target.bookmarkLengthText = Utils.findRequiredViewAsType(source, R.id.video_bookmark_length, "field 'bookmarkLengthText'", TextView.class);
    View view;
    // The description names the handler method, so the error for a missing container id points to
    // it.
    view = Utils.findRequiredView(source, R.id.video_bookmark_container, "method 'videoBookmarkContainerListener'");
    containerView = view;
    // ButterKnife's debouncing listener ignores rapid repeated clicks before passing one on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoBookmarkContainerListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoBookmarkLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookmarkTitleText = null;
    target.bookmarkLengthText = null;

    // Detaching the listener drops the anonymous listener's reference to the target.
    containerView.setOnClickListener(null);
    containerView = null;
  }
}
