/*
 * Binds the app bar and toolbar of the book contents screen as required views after the base
 * binding runs, and clears them again on unbind.
 */
package com.solvoto.devel.activity.book;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import butterknife.internal.Utils;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity_ViewBinding;

/**
 * Binds the views and click handlers of BookContentsActivity that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class BookContentsActivity_ViewBinding extends AbstractActivity_ViewBinding {
  private BookContentsActivity target;

  @UiThread
  public BookContentsActivity_ViewBinding(BookContentsActivity target) {
    // Uses the window's decor view, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookContentsActivity_ViewBinding(final BookContentsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBarLayout'", AppBarLayout.class);
    // Binds again the toolbar that the base found optionally, this time as required, so this
    // layout must contain it.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    BookContentsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.toolbar = null;

    // The base fields are released last, after this class's own.
    super.unbind();
  }
}
