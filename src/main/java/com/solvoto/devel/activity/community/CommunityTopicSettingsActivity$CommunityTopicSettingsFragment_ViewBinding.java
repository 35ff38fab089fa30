/*
 * Connects the settings fragment's view fields to the views in an inflated layout, and sends
 * clicks on four row layouts to the fragment's handler methods. The constructor looks up each
 * required view in the source hierarchy, casts it to the field's type and stores it on the target.
 * It also keeps the four clickable views in fields of its own. unbind() undoes this once: it
 * clears every view field it set on the target and removes the four click listeners, and a second
 * call throws.
 */
package com.solvoto.devel.activity.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;

public class CommunityTopicSettingsActivity$CommunityTopicSettingsFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being filled. unbind() sets it to null, which is how a repeated unbind is
     * detected.
     */
    private CommunityTopicSettingsActivity.CommunityTopicSettingsFragment target;

    /**
     * Views that get click listeners in the constructor, held so unbind() can remove those
     * listeners again.
     */
    private View view2131886531;
    private View view2131886533;
    private View view2131886535;
    private View view2131886539;

    @UiThread
    public CommunityTopicSettingsActivity$CommunityTopicSettingsFragment_ViewBinding(final CommunityTopicSettingsActivity.CommunityTopicSettingsFragment target, View source) {
        // Expects source to be the inflated root that contains every id below; a missing or
        // wrongly typed view makes the constructor throw before binding finishes.
        this.target = target;

        // Reused for each clickable row, so the untyped lookup gives one reference that is both
        // cast into the target field and given a listener.
        View view;
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", CustomNestedScrollBarView.class);
        target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.switchNotification = Utils.findRequiredViewAsType(source, R.id.switch_notification, "field 'switchNotification'", SwitchCompat.class);
        // The description names both the field and the click method, so if the view is missing the
        // error says what depended on it.
        view = Utils.findRequiredView(source, R.id.relative_leave_topic, "field 'leaveTopicLayout' and method 'onLeaveTopicClickListener'");
        target.leaveTopicLayout = Utils.castView(view, R.id.relative_leave_topic, "field 'leaveTopicLayout'", RelativeLayout.class);
        view2131886531 = view;
        // ButterKnife's debouncing listener passes a click to doClick only when no other click is
        // being handled, so a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLeaveTopicClickListener();
            }
        });
        target.leaveTopicImage = Utils.findRequiredViewAsType(source, R.id.img_leave_topic, "field 'leaveTopicImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.relative_archive_topic, "field 'archiveTopicLayout' and method 'onArchiveTopicClickListener'");
        target.archiveTopicLayout = Utils.castView(view, R.id.relative_archive_topic, "field 'archiveTopicLayout'", RelativeLayout.class);
        view2131886533 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onArchiveTopicClickListener();
            }
        });
        target.archiveTopicImage = Utils.findRequiredViewAsType(source, R.id.img_archive_topic, "field 'archiveTopicImage'", ImageView.class);
        target.topicFolderText = Utils.findRequiredViewAsType(source, R.id.topic_folder, "field 'topicFolderText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.move_topic, "field 'moveTopicLayout' and method 'onMoveTopicListener'");
        target.moveTopicLayout = Utils.castView(view, R.id.move_topic, "field 'moveTopicLayout'", RelativeLayout.class);
        view2131886535 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMoveTopicListener();
            }
        });
        target.moveTopicImage = Utils.findRequiredViewAsType(source, R.id.img_move_topic, "field 'moveTopicImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.relative_edit_topic, "field 'editTopicLayout' and method 'onEditTopicClickListener'");
        target.editTopicLayout = Utils.castView(view, R.id.relative_edit_topic, "field 'editTopicLayout'", RelativeLayout.class);
        view2131886539 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEditTopicClickListener();
            }
        });
        target.editTopicImage = Utils.findRequiredViewAsType(source, R.id.img_edit_topic, "field 'editTopicImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommunityTopicSettingsActivity.CommunityTopicSettingsFragment target = this.target;
        // Fails fast when unbind runs a second time, instead of reaching the cleared fields below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.scrollView = null;
        target.progressBarLayout = null;
        target.progressBar = null;
        target.switchNotification = null;
        target.leaveTopicLayout = null;
        target.leaveTopicImage = null;
        target.archiveTopicLayout = null;
        target.archiveTopicImage = null;
        target.topicFolderText = null;
        target.moveTopicLayout = null;
        target.moveTopicImage = null;
        target.editTopicLayout = null;
        target.editTopicImage = null;

        // Removing the listeners drops the anonymous classes' hold on the fragment, so a view that
        // outlives the fragment doesn't keep it reachable.
        view2131886531.setOnClickListener(null);
        view2131886531 = null;
        view2131886533.setOnClickListener(null);
        view2131886533 = null;
        view2131886535.setOnClickListener(null);
        view2131886535 = null;
        view2131886539.setOnClickListener(null);
        view2131886539 = null;
    }
}
