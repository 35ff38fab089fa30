/*
 * Connects the support message fragment's join-ticket layout and button to its fields, after the
 * parent binding has bound the community message views. Clicks on the button go to
 * joinTicketListener. unbind undoes this and then lets the parent clear its own bindings.
 */
package com.solvoto.devel.activity.support;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.community.CommunityTopicMessageActivity$CommunityTopicMessageFragment_ViewBinding;

import info.hoang8f.widget.FButton;

public class SupportTopicMessageActivity$SupportTopicMessageFragment_ViewBinding extends CommunityTopicMessageActivity$CommunityTopicMessageFragment_ViewBinding {
  private SupportTopicMessageActivity.SupportTopicMessageFragment target;

  private View joinTicketView;

  @UiThread
  public SupportTopicMessageActivity$SupportTopicMessageFragment_ViewBinding(final SupportTopicMessageActivity.SupportTopicMessageFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.joinTicketLayout = Utils.findRequiredViewAsType(source, R.id.join_ticket_layout, "field 'joinTicketLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.join_ticket, "field 'joinTicketButton' and method 'joinTicketListener'");
    target.joinTicketButton = Utils.castView(view, R.id.join_ticket, "field 'joinTicketButton'", FButton.class);
    joinTicketView = view;
    // The debouncing listener drops rapid repeat taps, so one press leads to one join request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.joinTicketListener();
      }
    });
  }

  @Override
  public void unbind() {
    SupportTopicMessageActivity.SupportTopicMessageFragment target = this.target;
    // A second unbind fails here, because the target is cleared right after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.joinTicketLayout = null;
    target.joinTicketButton = null;

    // The listener is removed through the kept view reference, since the target's button field was
    // already nulled above.
    joinTicketView.setOnClickListener(null);
    joinTicketView = null;

    super.unbind();
  }
}
