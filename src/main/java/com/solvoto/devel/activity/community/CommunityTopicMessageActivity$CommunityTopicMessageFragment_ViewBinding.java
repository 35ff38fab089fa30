/*
 * Binds the views of the topic message fragment's layout into its fields after the parent binding
 * has bound its own, and clears them again on unbind. Each lookup is required, so a layout that
 * lacks one of these ids fails at bind time, and the error names the quoted field.
 */
package com.solvoto.devel.activity.community;

import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.fragment.MediaFooterFragment_ViewBinding;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

public class CommunityTopicMessageActivity$CommunityTopicMessageFragment_ViewBinding extends MediaFooterFragment_ViewBinding {
  /**
   * Held until unbind; null afterwards marks this binding as already cleared.
   */
  private CommunityTopicMessageActivity.CommunityTopicMessageFragment target;

  @UiThread
  public CommunityTopicMessageActivity$CommunityTopicMessageFragment_ViewBinding(CommunityTopicMessageActivity.CommunityTopicMessageFragment target, View source) {
    // The parent binding runs first, so its fields are set before this subclass assigns its own
    // five.
    super(target, source);

    this.target = target;

    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
    target.communityFooter = Utils.findRequiredViewAsType(source, R.id.community_footer, "field 'communityFooter'", CardView.class);
  }

  @Override
  public void unbind() {
    CommunityTopicMessageActivity.CommunityTopicMessageFragment target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.emptyText = null;
    target.communityFooter = null;

    // Subclass fields are nulled before the parent clears its own, the reverse of the
    // constructor's order.
    super.unbind();
  }
}
