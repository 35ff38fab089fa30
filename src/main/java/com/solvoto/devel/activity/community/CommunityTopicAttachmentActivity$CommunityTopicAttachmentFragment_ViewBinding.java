/*
 * Wires the attachment fragment's four view fields to views in its inflated layout and later
 * releases them. The constructor fills every field from the given root view, and unbind clears the
 * same fields. The fragment keeps this object as its Unbinder between the two calls.
 */
package com.solvoto.devel.activity.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

public class CommunityTopicAttachmentActivity$CommunityTopicAttachmentFragment_ViewBinding implements Unbinder {
    private CommunityTopicAttachmentActivity.CommunityTopicAttachmentFragment target;

    @UiThread
    public CommunityTopicAttachmentActivity$CommunityTopicAttachmentFragment_ViewBinding(CommunityTopicAttachmentActivity.CommunityTopicAttachmentFragment target, View source) {
        this.target = target;
        // Each lookup is required: a view that is missing from source, or is of another type,
        // makes the call throw with the quoted field name in its message.
        target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommunityTopicAttachmentActivity.CommunityTopicAttachmentFragment target = this.target;
        // Because target is nulled just below, unbind works only once and a second call throws
        // here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBarLayout = null;
        target.progressBar = null;
        target.emptyText = null;
        target.listView = null;
    }
}
