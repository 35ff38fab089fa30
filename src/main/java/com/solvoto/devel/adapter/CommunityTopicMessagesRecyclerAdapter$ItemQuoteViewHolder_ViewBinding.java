/*
 * Finds the divider of a quote row in its view and stores it on the holder. unbind clears it and
 * may run only once.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.solvoto.devel.R;

/**
 * Binds the views and click handlers of ItemQuoteViewHolder that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class CommunityTopicMessagesRecyclerAdapter$ItemQuoteViewHolder_ViewBinding implements Unbinder {
  private CommunityTopicMessagesRecyclerAdapter.ItemQuoteViewHolder target;

  @UiThread
  public CommunityTopicMessagesRecyclerAdapter$ItemQuoteViewHolder_ViewBinding(final CommunityTopicMessagesRecyclerAdapter.ItemQuoteViewHolder target, View source) {
    this.target = target;

    // Typed as a plain View, so any widget with the divider id fits. A missing one makes the
    // lookup throw, with divider named in the message.
    target.divider = Utils.findRequiredViewAsType(source, R.id.divider, "field 'divider'", View.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityTopicMessagesRecyclerAdapter.ItemQuoteViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.divider = null;
  }
}
