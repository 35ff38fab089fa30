/*
 * Binds five view fields of a BookContentsFragment to views found under a given root view, and
 * sends clicks on the resume view to the fragment's resumeListener through a
 * DebouncingOnClickListener, which drops clicks that follow another too closely. unbind undoes all
 * of this, and it can run only once.
 */
package com.solvoto.devel.activity.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

public class BookContentsActivity$BookContentsFragment_ViewBinding implements Unbinder {
  private BookContentsActivity.BookContentsFragment target;

  /**
   * Keeps the resume view so that unbind can remove its click listener after the fragment's fields
   * are cleared.
   */
  private View view2131886428;

  @UiThread
  public BookContentsActivity$BookContentsFragment_ViewBinding(final BookContentsActivity.BookContentsFragment target, View source) {
    this.target = target;

    View view;
    target.bottomBarLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout, "field 'bottomBarLayout'", RelativeLayout.class);
    target.lastWatchedPageText = Utils.findRequiredViewAsType(source, R.id.last_watched_page, "field 'lastWatchedPageText'", TextView.class);
    // The view is looked up and cast in two steps, because the same view also receives the click
    // listener below.
    view = Utils.findRequiredView(source, R.id.resume, "field 'resumeText' and method 'resumeListener'");
    target.resumeText = Utils.castView(view, R.id.resume, "field 'resumeText'", TextView.class);
    view2131886428 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resumeListener();
      }
    });
    target.listEmpty = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'listEmpty'", EmptyDataLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookContentsActivity.BookContentsFragment target = this.target;
    // A null target marks the bindings as cleared, so a second unbind call throws instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomBarLayout = null;
    target.lastWatchedPageText = null;
    target.resumeText = null;
    target.listEmpty = null;
    target.listView = null;

    view2131886428.setOnClickListener(null);
    view2131886428 = null;
  }
}
