/*
 * Binds the pager fragment's ViewPager and its book and page title TextViews from the inflated
 * root. onCreateView uses all three right after binding to set the adapter, start index and
 * titles. onDestroyView then calls unbind to release them.
 */
package com.solvoto.devel.activity.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class ImageViewerPagerActivity$ImageViewerPagerFragment_ViewBinding implements Unbinder {
  private ImageViewerPagerActivity.ImageViewerPagerFragment target;

  @UiThread
  public ImageViewerPagerActivity$ImageViewerPagerFragment_ViewBinding(ImageViewerPagerActivity.ImageViewerPagerFragment target,
      View source) {
    this.target = target;

    // A missing id or wrong view type makes this throw, with the quoted field name in the message.
    target.pager = Utils.findRequiredViewAsType(source, R.id.image_view_pager, "field 'pager'", ViewPager.class);
    target.bookNameText = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookNameText'", TextView.class);
    target.pageNameText = Utils.findRequiredViewAsType(source, R.id.page_name, "field 'pageNameText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageViewerPagerActivity.ImageViewerPagerFragment target = this.target;
    // A repeated unbind throws; target is cleared first, then each field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.bookNameText = null;
    target.pageNameText = null;
  }
}
