/*
 * Connects the topic-creation fragment's view fields to the views in its inflated layout and wires
 * the new-folder button to the fragment's onCreateNewFolder handler. The constructor looks up each
 * view by id under the given root and assigns it into the fragment. unbind later nulls those same
 * fields and detaches the click listener, so the constructor must run first and unbind only once.
 */
package com.solvoto.devel.activity.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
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
import com.solvoto.devel.widgets.CustomSpinner;
import com.solvoto.devel.widgets.RetrieveEditText;

public class CommunityCreateTopicActivity$CommunityCreateTopicFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled. It is set to null by the first unbind, which is how a second
   * call is detected.
   */
  private CommunityCreateTopicActivity.CommunityCreateTopicFragment target;

  /**
   * Kept apart from the fragment's field so unbind can still remove the click listener after that
   * field is cleared.
   */
  private View createNewFolderView;

  @UiThread
  public CommunityCreateTopicActivity$CommunityCreateTopicFragment_ViewBinding(final CommunityCreateTopicActivity.CommunityCreateTopicFragment target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, if the id is missing from the layout or the
    // view has another type. Layout ids and field types must stay in step.
    target.scrollBarView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollBarView'", CustomNestedScrollBarView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.folderSpinnerLabel = Utils.findRequiredViewAsType(source, R.id.topic_select_folder_label, "field 'folderSpinnerLabel'", TextView.class);
    target.foldersSpinner = Utils.findRequiredViewAsType(source, R.id.folder_spinner, "field 'foldersSpinner'", CustomSpinner.class);
    target.topicNameWrapper = Utils.findRequiredViewAsType(source, R.id.topic_name_wrapper, "field 'topicNameWrapper'", TextInputLayout.class);
    target.topicNameText = Utils.findRequiredViewAsType(source, R.id.topic_name, "field 'topicNameText'", RetrieveEditText.class);
    View view;
    // This view is looked up once and serves both the field and the click handler, which is why
    // the description names both.
    view = Utils.findRequiredView(source, R.id.create_new_folder, "field 'createFolderImage' and method 'onCreateNewFolder'");
    target.createFolderImage = Utils.castView(view, R.id.create_new_folder, "field 'createFolderImage'", ImageView.class);
    createNewFolderView = view;
    // The debouncing listener drops a click that arrives right after another, so a quick double
    // tap opens only one folder dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
      target.onCreateNewFolder();
      }
    });
    target.topicDescriptionWrapper = Utils.findRequiredViewAsType(source, R.id.topic_description_wrapper, "field 'topicDescriptionWrapper'", TextInputLayout.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.topic_description, "field 'description'", RetrieveEditText.class);
    target.invitable = Utils.findRequiredViewAsType(source, R.id.invitable, "field 'invitable'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityCreateTopicActivity.CommunityCreateTopicFragment target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollBarView = null;
    target.progressBarLayout = null;
    target.progressBar = null;
    target.folderSpinnerLabel = null;
    target.foldersSpinner = null;
    target.topicNameWrapper = null;
    target.topicNameText = null;
    target.createFolderImage = null;
    target.topicDescriptionWrapper = null;
    target.description = null;
    target.invitable = null;

    // Removing the listener drops the anonymous listener's reference to the fragment.
    createNewFolderView.setOnClickListener(null);
    createNewFolderView = null;
  }
}
