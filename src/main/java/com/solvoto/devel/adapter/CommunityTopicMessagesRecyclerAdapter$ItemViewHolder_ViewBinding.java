/*
 * Finds the nine views of a message row in the given view and stores them on the holder: the
 * sender's name, picture and time, the content, and the tag, attachment and layout containers.
 * unbind nulls the same nine fields so the holder stops referring to the views, and throws if it
 * runs a second time.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CircularImageView;
import org.apmem.tools.layouts.FlowLayout;

/**
 * Binds the views and click handlers of ItemViewHolder that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class CommunityTopicMessagesRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private CommunityTopicMessagesRecyclerAdapter.ItemViewHolder target;

  @UiThread
  public CommunityTopicMessagesRecyclerAdapter$ItemViewHolder_ViewBinding(final CommunityTopicMessagesRecyclerAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // Every lookup is required and typed: a missing id, or a view of another class, throws with
    // the quoted field name in the message. The row layout must therefore carry all nine ids.
    target.timeText = Utils.findRequiredViewAsType(source, R.id.message_time, "field 'timeText'", TextView.class);
    target.fromText = Utils.findRequiredViewAsType(source, R.id.message_from, "field 'fromText'", TextView.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", CircularImageView.class);
    target.contentText = Utils.findRequiredViewAsType(source, R.id.message_content, "field 'contentText'", TextView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", RelativeLayout.class);
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.message_container, "field 'containerLayout'", RelativeLayout.class);
    // Tags go into a FlowLayout, which wraps its children onto new lines.
    target.tagsLayout = Utils.findRequiredViewAsType(source, R.id.tags_layout, "field 'tagsLayout'", FlowLayout.class);
    target.attachmentLayout = Utils.findRequiredViewAsType(source, R.id.attachment_layout, "field 'attachmentLayout'", LinearLayout.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityTopicMessagesRecyclerAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field is cleared so the holder no longer keeps the row's views alive after unbind.
    target.timeText = null;
    target.fromText = null;
    target.profileImage = null;
    target.contentText = null;
    target.rootLayout = null;
    target.containerLayout = null;
    target.tagsLayout = null;
    target.attachmentLayout = null;
    target.topLayout = null;
  }
}
