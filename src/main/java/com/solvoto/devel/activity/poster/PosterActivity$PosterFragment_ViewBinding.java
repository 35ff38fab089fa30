/*
 * Binds the poster fragment's scroll view, image and WebView from the view the fragment inflates,
 * and clears them again on unbind. There is no base binding, so unbind only nulls these three
 * fields. After PosterFragment's onDestroyView, these fields stay null until the next
 * onCreateView.
 */
package com.solvoto.devel.activity.poster;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;

public class PosterActivity$PosterFragment_ViewBinding implements Unbinder {
  private PosterActivity.PosterFragment target;

  @UiThread
  public PosterActivity$PosterFragment_ViewBinding(PosterActivity.PosterFragment target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", CustomNestedScrollBarView.class);
    target.posterImage = Utils.findRequiredViewAsType(source, R.id.poster_image, "field 'posterImage'", ImageView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.poster_description, "field 'descriptionText'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PosterActivity.PosterFragment target = this.target;
    // A second unbind fails here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.posterImage = null;
    target.descriptionText = null;
  }
}
