/*
 * Connects the views of the edit-topic fragment's layout to its fields and clears them again. The
 * constructor finds each required view by id in the given root and assigns it to the fragment,
 * including the blacklist_layout container. unbind forgets the target and nulls all eight fields,
 * so later callbacks can tell that the view is gone.
 */
package com.solvoto.devel.activity.forum;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;
import com.solvoto.devel.widgets.RetrieveEditText;

public class ForumEditTopicActivity$ForumEditTopicFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind.
   */
  private ForumEditTopicActivity.ForumEditTopicFragment target;

  @UiThread
  public ForumEditTopicActivity$ForumEditTopicFragment_ViewBinding(ForumEditTopicActivity.ForumEditTopicFragment target,
      View source) {
    this.target = target;

    // Every lookup throws an exception quoting the field name when the id is missing or the view
    // cannot be cast to the requested class.
    target.scrollBarView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollBarView'", CustomNestedScrollBarView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.topicNameWrapper = Utils.findRequiredViewAsType(source, R.id.topic_name_wrapper, "field 'topicNameWrapper'", TextInputLayout.class);
    target.topicNameText = Utils.findRequiredViewAsType(source, R.id.topic_name, "field 'topicNameText'", RetrieveEditText.class);
    target.topicDescriptionWrapper = Utils.findRequiredViewAsType(source, R.id.topic_description_wrapper, "field 'topicDescriptionWrapper'", TextInputLayout.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.topic_description, "field 'descriptionText'", RetrieveEditText.class);
    target.blackListLayout = Utils.findRequiredViewAsType(source, R.id.blacklist_layout, "field 'blackListLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForumEditTopicActivity.ForumEditTopicFragment target = this.target;
    // Unbinding twice is an error. The check runs before the target is cleared, so the first call
    // still reaches the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollBarView = null;
    target.progressBarLayout = null;
    target.progressBar = null;
    target.topicNameWrapper = null;
    target.topicNameText = null;
    target.topicDescriptionWrapper = null;
    target.descriptionText = null;
    target.blackListLayout = null;
  }
}
