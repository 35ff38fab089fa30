/*
 * Attaches the edit-topic fragment's view fields to views found by id under a given root view, and
 * detaches them again. The constructor looks up nine views and writes each one straight into the
 * fragment's package-visible fields. unbind then sets the same fields to null. An instance keeps
 * the fragment only until unbind runs, and only one unbind is allowed per binding.
 */
package com.solvoto.devel.activity.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;
import com.solvoto.devel.widgets.RetrieveEditText;

public class CommunityEditTopicActivity$CommunityEditTopicFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled. It becomes null once unbind has run, and that null is how
     * a second unbind call is detected.
     */
    private CommunityEditTopicActivity.CommunityEditTopicFragment target;

    @UiThread
    public CommunityEditTopicActivity$CommunityEditTopicFragment_ViewBinding(CommunityEditTopicActivity.CommunityEditTopicFragment target,
            View source) {
        this.target = target;

        // Each lookup throws if source lacks the id or the view is not of the given class. The
        // quoted field name appears in that error, so the layout must hold all nine ids with
        // matching view types.
        target.scrollBarView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollBarView'", CustomNestedScrollBarView.class);
        target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
        target.topicSelectFolderLabel = Utils.findRequiredViewAsType(source, R.id.topic_select_folder_label, "field 'topicSelectFolderLabel'", TextView.class);
        target.folderLayout = Utils.findRequiredViewAsType(source, R.id.folder_layout, "field 'folderLayout'", RelativeLayout.class);
        target.topicNameWrapper = Utils.findRequiredViewAsType(source, R.id.topic_name_wrapper, "field 'topicNameWrapper'", TextInputLayout.class);
        target.etTopicName = Utils.findRequiredViewAsType(source, R.id.topic_name, "field 'etTopicName'", RetrieveEditText.class);
        target.topicDescriptionWrapper = Utils.findRequiredViewAsType(source, R.id.topic_description_wrapper, "field 'topicDescriptionWrapper'", TextInputLayout.class);
        target.etDescription = Utils.findRequiredViewAsType(source, R.id.topic_description, "field 'etDescription'", RetrieveEditText.class);
        target.invitableSwitch = Utils.findRequiredViewAsType(source, R.id.invitable, "field 'invitableSwitch'", SwitchCompat.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommunityEditTopicActivity.CommunityEditTopicFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields are touched. Any later unbind call therefore
        // fails the check above and throws instead of nulling the fields a second time.
        this.target = null;

        // Drops the fragment's references to the old view tree. The fragment must not use these
        // fields again until it is bound to a new view.
        target.scrollBarView = null;
        target.progressBarLayout = null;
        target.topicSelectFolderLabel = null;
        target.folderLayout = null;
        target.topicNameWrapper = null;
        target.etTopicName = null;
        target.topicDescriptionWrapper = null;
        target.etDescription = null;
        target.invitableSwitch = null;
    }
}
