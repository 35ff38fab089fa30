/*
 * Binds DatePickerFragment's layout views to its annotated fields and routes clicks on the start,
 * end and clear rows to the fragment's handlers, then undoes both in unbind. Every lookup is
 * required, so a layout missing any of these ids throws during construction, with the quoted field
 * or method in the message. The three clickable views are kept in this object's own fields so
 * unbind can detach their listeners after nulling the fragment's fields. The constructor runs on
 * the UI thread, and unbind may run only once.
 */
package com.solvoto.devel.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.solvoto.devel.R;

public class DatePickerFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value means the binding is already released.
   */
  private DatePickerFragment target;

  /**
   * Start row view, kept so unbind can remove its click listener; the next two fields hold the end
   * and clear rows for the same reason.
   */
  private View view2131886581;

  private View view2131886585;

  private View view2131886589;

  @UiThread
  public DatePickerFragment_ViewBinding(final DatePickerFragment target, View source) {
    this.target = target;

    View view;
    // A single lookup serves both the field and the click handler, which is why the description
    // names both.
    view = Utils.findRequiredView(source, R.id.start_date_layout, "field 'startDateLayout' and method 'startDateLayoutListener'");
    target.startDateLayout = Utils.castView(view, R.id.start_date_layout, "field 'startDateLayout'", LinearLayout.class);
    view2131886581 = view;
    // Forwards clicks to the fragment through a listener that drops rapid repeat clicks; the
    // captured target is released when unbind clears the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startDateLayoutListener();
      }
    });
    target.startDateLabelText = Utils.findRequiredViewAsType(source, R.id.start_date_label, "field 'startDateLabelText'", TextView.class);
    target.startDateText = Utils.findRequiredViewAsType(source, R.id.start_date, "field 'startDateText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.end_date_layout, "field 'endDateLayout' and method 'endDateLayoutListener'");
    target.endDateLayout = Utils.castView(view, R.id.end_date_layout, "field 'endDateLayout'", LinearLayout.class);
    view2131886585 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.endDateLayoutListener();
      }
    });
    target.endDateLabelText = Utils.findRequiredViewAsType(source, R.id.end_date_label, "field 'endDateLabelText'", TextView.class);
    target.endDateText = Utils.findRequiredViewAsType(source, R.id.end_date, "field 'endDateText'", TextView.class);
    // The calendar must be bound before DatePickerFragment.onCreateView sets its mode, colors and
    // listeners.
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.date_picker, "field 'calendarView'", MaterialCalendarView.class);
    view = Utils.findRequiredView(source, R.id.clear_layout, "field 'clearLayout' and method 'clearListener'");
    target.clearLayout = Utils.castView(view, R.id.clear_layout, "field 'clearLayout'", LinearLayout.class);
    view2131886589 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearListener();
      }
    });
    target.clearText = Utils.findRequiredViewAsType(source, R.id.clear, "field 'clearText'", TextView.class);
    target.endDateSelectionIndicator = Utils.findRequiredViewAsType(source, R.id.end_date_selection_indicator, "field 'endDateSelectionIndicator'", FrameLayout.class);
    target.startDateSelectionIndicator = Utils.findRequiredViewAsType(source, R.id.start_date_selection_indicator, "field 'startDateSelectionIndicator'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing this.target before anything else makes a second call throw rather than touch views
    // that were already released.
    DatePickerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startDateLayout = null;
    target.startDateLabelText = null;
    target.startDateText = null;
    target.endDateLayout = null;
    target.endDateLabelText = null;
    target.endDateText = null;
    target.calendarView = null;
    target.clearLayout = null;
    target.clearText = null;
    target.endDateSelectionIndicator = null;
    target.startDateSelectionIndicator = null;

    // Detaching the listeners drops the anonymous handlers that hold the fragment, so the views no
    // longer reference it.
    view2131886581.setOnClickListener(null);
    view2131886581 = null;
    view2131886585.setOnClickListener(null);
    view2131886585 = null;
    view2131886589.setOnClickListener(null);
    view2131886589 = null;
  }
}
