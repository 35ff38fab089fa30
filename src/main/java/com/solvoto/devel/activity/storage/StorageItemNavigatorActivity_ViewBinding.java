/*
 * Gives StorageItemNavigatorActivity its appBar and appBarLayout views by id, after the base
 * binding has run. Unbind drops both references.
 */
package com.solvoto.devel.activity.storage;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.LinearLayout;
import butterknife.internal.Utils;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity_ViewBinding;

/**
 * Binds the views and click handlers of StorageItemNavigatorActivity that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class StorageItemNavigatorActivity_ViewBinding extends AbstractActivity_ViewBinding {
  private StorageItemNavigatorActivity target;

  @UiThread
  public StorageItemNavigatorActivity_ViewBinding(StorageItemNavigatorActivity target) {
    // Views are searched for in the window's decor view, which needs the content view to be set
    // first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StorageItemNavigatorActivity_ViewBinding(final StorageItemNavigatorActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails with an error naming the field when the view is absent or has another
    // type.
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBar_layout, "field 'appBarLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StorageItemNavigatorActivity target = this.target;
    // Binding is single-use; once cleared, another unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBar = null;
    target.appBarLayout = null;

    super.unbind();
  }
}
