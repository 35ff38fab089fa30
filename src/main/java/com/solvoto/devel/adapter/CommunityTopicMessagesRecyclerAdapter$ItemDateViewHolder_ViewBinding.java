/*
 * Finds the date text of a date row in its view and stores it on the holder. unbind clears it and
 * may run only once.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.solvoto.devel.R;

/**
 * Binds the views and click handlers of ItemDateViewHolder that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class CommunityTopicMessagesRecyclerAdapter$ItemDateViewHolder_ViewBinding implements Unbinder {
  private CommunityTopicMessagesRecyclerAdapter.ItemDateViewHolder target;

  @UiThread
  public CommunityTopicMessagesRecyclerAdapter$ItemDateViewHolder_ViewBinding(final CommunityTopicMessagesRecyclerAdapter.ItemDateViewHolder target, View source) {
    this.target = target;

    // Required: a layout without an R.id.date view of type TextView makes this throw, with
    // dateText named in the message.
    target.dateText = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityTopicMessagesRecyclerAdapter.ItemDateViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field, so a repeat call hits the check above.
    this.target = null;

    target.dateText = null;
  }
}
