/*
 * Attaches the ticket fragment's four extra views from the given root view to its fields, on top
 * of what the media-footer base binding sets up. The constructor lets the base bind first and then
 * fills this class's fields; unbind reverses the order, clearing its own fields before handing
 * over to the base. A binding can be unbound only once, because the stored target doubles as the
 * "still bound" marker.
 */
package com.solvoto.devel.activity.support;

import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.fragment.MediaFooterFragment_ViewBinding;
import com.solvoto.devel.widgets.EmptyDataLayout;

public class SupportCreateTicketActivity$SupportCreateTicketFragment_ViewBinding extends MediaFooterFragment_ViewBinding {
  /**
   * Kept only so unbind can reach the fragment's fields; set to null once unbind runs, which marks
   * the binding as cleared.
   */
  private SupportCreateTicketActivity.SupportCreateTicketFragment target;

  @UiThread
  public SupportCreateTicketActivity$SupportCreateTicketFragment_ViewBinding(
      SupportCreateTicketActivity.SupportCreateTicketFragment target, View source) {
    super(target, source);
    this.target = target;

    // Each lookup fails at bind time if the id is missing from the layout or the view has another
    // type; the quoted field name goes into that error message.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
    target.communityFooter = Utils.findRequiredViewAsType(source, R.id.community_footer, "field 'communityFooter'", CardView.class);
  }

  @Override
  public void unbind() {
    SupportCreateTicketActivity.SupportCreateTicketFragment target = this.target;
    // A second unbind call ends here with an exception instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.emptyText = null;
    target.communityFooter = null;

    // The base is cleared last, mirroring the constructor, where it was bound first.
    super.unbind();
  }
}
