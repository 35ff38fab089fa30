/*
 * Binds AnswerItemLayout's views. It finds the required answer_text TextView and routes clicks on
 * answer_container, through a debouncing listener, to answerSelectedClickListener. unbind clears
 * these links once, and a second call throws.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class AnswerItemLayout_ViewBinding implements Unbinder {
  private AnswerItemLayout target;

  private View answerContainerView;

  @UiThread
  public AnswerItemLayout_ViewBinding(AnswerItemLayout target) {
    // The target view also serves as the root under which the ids are searched.
    this(target, target);
  }

  @UiThread
  public AnswerItemLayout_ViewBinding(AnswerItemLayout target, View source) {
    this.target = target;

    View view;
    target.answerText = Utils.findRequiredViewAsType(source, R.id.answer_text, "field 'answerText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.answer_container, "method 'answerSelectedClickListener'");
    answerContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.answerSelectedClickListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AnswerItemLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.answerText = null;

    // The click listener is cleared so the container no longer calls into the target after
    // unbinding.
    answerContainerView.setOnClickListener(null);
    answerContainerView = null;
  }
}
