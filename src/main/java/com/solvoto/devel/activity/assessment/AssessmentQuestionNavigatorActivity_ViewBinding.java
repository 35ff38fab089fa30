/*
 * Binds five required views of the assessment question navigator screen on top of the base
 * activity's optional toolbar and progress bar, and clears them again on unbind. The base binding
 * runs first in the constructor and is released last, after this class has nulled its own fields.
 */
package com.solvoto.devel.activity.assessment;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import butterknife.internal.Utils;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity_ViewBinding;

/**
 * Binds the views and click handlers of AssessmentQuestionNavigatorActivity that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class AssessmentQuestionNavigatorActivity_ViewBinding extends AbstractActivity_ViewBinding {
  /**
   * Separate from the base binding's own private target, and each class checks its own for a
   * repeated unbind.
   */
  private AssessmentQuestionNavigatorActivity target;

  @UiThread
  public AssessmentQuestionNavigatorActivity_ViewBinding(AssessmentQuestionNavigatorActivity target) {
    // Searches the window's whole decor view, so binding must follow setContentView, or the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AssessmentQuestionNavigatorActivity_ViewBinding(final AssessmentQuestionNavigatorActivity target, View source) {
    super(target, source);

    this.target = target;

    // The names cross over. The AppBarLayout with id appBar goes to field appBar, while field
    // appBarLayout holds the LinearLayout with id appBar_layout.
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBar_layout, "field 'appBarLayout'", LinearLayout.class);
    target.assessmentProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_horizontal_bar, "field 'assessmentProgressBar'", ProgressBar.class);
    target.assessmentProgressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'assessmentProgressText'", TextView.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AssessmentQuestionNavigatorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBar = null;
    target.appBarLayout = null;
    target.assessmentProgressBar = null;
    target.assessmentProgressText = null;
    target.progressLayout = null;

    // Called last, after this class's fields are cleared. The base binding then runs its own
    // once-only check on its own target.
    super.unbind();
  }
}
