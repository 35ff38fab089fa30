/*
 * Binds the loading text and progress bar of the book loading screen as required views after the
 * base binding runs, and clears them before the base releases its own fields.
 */
package com.solvoto.devel.activity.book;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import butterknife.internal.Utils;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity_ViewBinding;

/**
 * Binds the views and click handlers of BookLoadingActivity that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class BookLoadingActivity_ViewBinding extends AbstractActivity_ViewBinding {
  private BookLoadingActivity target;

  @UiThread
  public BookLoadingActivity_ViewBinding(BookLoadingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookLoadingActivity_ViewBinding(final BookLoadingActivity target, View source) {
    super(target, source);

    this.target = target;

    target.loadingText = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'loadingText'", TextView.class);
    // Uses the same id the base binding looks up optionally, but here the lookup is required, so
    // this layout must contain a ProgressBar with that id.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BookLoadingActivity target = this.target;
    // Only the first unbind passes; a second one throws before the base is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingText = null;
    target.progressBar = null;

    super.unbind();
  }
}
