/*
 * Lets the user pick a start and end day on a range-mode calendar tinted for the book id given to
 * newInstance, and turns the picks into search filters. onCreate resolves the colors before
 * onCreateView inflates the layout, binds it and registers this fragment as the calendar's
 * listener. The visible selection indicator decides which end a tapped day fills, and two
 * millisecond fields hold the picks, with zero meaning unset. The start, end and clear rows reset
 * that state, and getSelectedSearchFilters reads it back through the shown date text.
 */
package com.solvoto.devel.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.solvoto.devel.R;
import com.solvoto.devel.contract.SearchFilterFragmentListener;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.search.SearchFilterModel;
import com.solvoto.devel.model.search.SearchFilterTypeEnum;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.utils.DateUtils;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DatePickerFragment extends Fragment implements OnDateSelectedListener, OnRangeSelectedListener,
        SearchFilterFragmentListener {
    private static final String LOG_TAG = DatePickerFragment.class.getName();
    @BindView(R.id.start_date_layout)
    LinearLayout startDateLayout;
    @BindView(R.id.start_date_label)
    TextView startDateLabelText;
    @BindView(R.id.start_date)
    TextView startDateText;
    @BindView(R.id.end_date_layout)
    LinearLayout endDateLayout;
    @BindView(R.id.end_date_label)
    TextView endDateLabelText;
    @BindView(R.id.end_date)
    TextView endDateText;
    @BindView(R.id.date_picker)
    MaterialCalendarView calendarView;
    @BindView(R.id.clear_layout)
    LinearLayout clearLayout;
    @BindView(R.id.clear)
    TextView clearText;
    @BindView(R.id.end_date_selection_indicator)
    FrameLayout endDateSelectionIndicator;
    @BindView(R.id.start_date_selection_indicator)
    FrameLayout startDateSelectionIndicator;

    /**
     * Picked start day as calendar millis; zero means no start is chosen, which the row handlers
     * and getSelectedSearchFilters both test.
     */
    private long startDateInMillis;
    private long endDateInMillis;
    /**
     * Set in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Both colors come from onCreate, so they are ready before onCreateView applies them.
     */
    private int bookColor;
    private int darkColor;

    /**
     * Stores the book id in the arguments bundle so it survives fragment recreation and onCreate
     * can read it back.
     */
    public static DatePickerFragment newInstance(int bookId) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        Bundle argsBundle = new Bundle();
        argsBundle.putInt("bookId", bookId);
        datePickerFragment.setArguments(argsBundle);

        return datePickerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment is created through newInstance; without them
        // getArguments returns null and this call throws.
        int bookId = getArguments().getInt("bookId");

        RetrieveColor bookColor = ColorHelper.getColor(getContext(), bookId, RetrieveColor.RetrieveColorType.BOOK);
        this.bookColor = bookColor.getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(getContext(), bookId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the activity's inflater instead of the one passed in, and attachToRoot false
        // because the fragment manager adds the view to the container itself.
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.date_picker_layout, container, false);
        // Binding must happen before any of the bound fields below is used.
        this.unbinder = ButterKnife.bind(this, view);

        startDateLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(bookColor, darkColor));
        endDateLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(bookColor, darkColor));
        // With the start indicator visible, the next tapped day fills the start.
        startDateSelectionIndicator.setVisibility(View.VISIBLE);
        // SRC_IN recolors the indicator's background shape to the book color while keeping its
        // alpha.
        startDateSelectionIndicator.getBackground().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
        endDateSelectionIndicator.setVisibility(View.GONE);
        endDateSelectionIndicator.getBackground().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);

        startDateLabelText.setTextColor(bookColor);
        endDateLabelText.setTextColor(bookColor);

        // Range mode reports a whole span through onRangeSelected and single taps through
        // onDateSelected.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        calendarView.setSelectionColor(bookColor);
        calendarView.setArrowColor(bookColor);
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnRangeSelectedListener(this);
        clearText.setTextColor(bookColor);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.unbinder.unbind();
    }

    @OnClick(R.id.clear_layout)
    public void clearListener() {
        // Returns to the initial state: both labels show the placeholder, the calendar has no
        // selection, the start indicator is active and both millis are zero, so no filter is
        // produced.
        startDateText.setText(getString(R.string.search_filter_select_date));
        endDateText.setText(getString(R.string.search_filter_select_date));
        calendarView.clearSelection();
        startDateSelectionIndicator.setVisibility(View.VISIBLE);
        endDateSelectionIndicator.setVisibility(View.GONE);
        startDateInMillis = 0;
        endDateInMillis = 0;
    }

    @Override
    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
        LogUtils.d(LOG_TAG, "onRangeSelected called");
        // Takes the first and last entries of the range list as start and end; the list must hold
        // at least one day.
        startDateInMillis = dates.get(0).getCalendar().getTimeInMillis();
        endDateInMillis = dates.get(dates.size() - 1).getCalendar().getTimeInMillis();
        startDateText.setText(DateUtils.getDate(startDateInMillis, "MMM d, yyyy"));
        endDateText.setText(DateUtils.getDate(endDateInMillis, "MMM d, yyyy"));
        // Hiding both indicators sends the next tap to the final branch of onDateSelected, which
        // starts a new pick.
        startDateSelectionIndicator.setVisibility(View.GONE);
        endDateSelectionIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        LogUtils.d(LOG_TAG, "onDateSelected called");
        // The visible indicator tells which end of the range the tapped date fills
        if (startDateSelectionIndicator.getVisibility() == View.VISIBLE) {
            startDateInMillis = date.getCalendar().getTimeInMillis();
            // For example, with the start indicator showing, a tap stores that day as start,
            // zeroes the end and moves the indicator to the end row, so the next tap lands in the
            // branch below.
            endDateInMillis = 0;
            startDateText.setText(DateUtils.getDate(date.getCalendar().getTimeInMillis(), "MMM d, yyyy"));
            startDateSelectionIndicator.setVisibility(View.GONE);
            endDateSelectionIndicator.setVisibility(View.VISIBLE);
        } else if (endDateSelectionIndicator.getVisibility() == View.VISIBLE) {
            endDateInMillis = date.getCalendar().getTimeInMillis();
            // This branch zeroes the start even if one was picked, then hands the indicator back
            // to the start row.
            startDateInMillis = 0;
            endDateText.setText(DateUtils.getDate(date.getCalendar().getTimeInMillis(), "MMM d, yyyy"));
            startDateSelectionIndicator.setVisibility(View.VISIBLE);
            endDateSelectionIndicator.setVisibility(View.GONE);
        } else {
            // Neither indicator is visible only after onRangeSelected; the tap restarts with this
            // day as start and blanks the end text.
            startDateInMillis = date.getCalendar().getTimeInMillis();
            endDateInMillis = 0;
            startDateText.setText(DateUtils.getDate(date.getCalendar().getTimeInMillis(), "MMM d, yyyy"));
            endDateText.setText(getString(R.string.search_filter_select_date));
            startDateSelectionIndicator.setVisibility(View.VISIBLE);
            endDateSelectionIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public List<SearchFilterModel> getSelectedSearchFilters() {
        List<SearchFilterModel> selectedSearchFilterList = new ArrayList<>();
        // Zero millis means that end was never picked, so no filter is added; with neither picked
        // the list is empty.
        if (startDateInMillis > 0) {
            SearchFilterModel startDateFilterModel = new SearchFilterModel();
            startDateFilterModel.setFilterTypeId(SearchFilterTypeEnum.DATE_START.getId());
            // The query parses the displayed text through DateUtils.getCalendarInUTC instead of
            // using the stored millis, so it depends only on the shown day; this pattern must
            // match the one used in the setText calls.
            startDateFilterModel.setFilterQuery(DateUtils.getCalendarInUTC(startDateText.getText().toString(), "MMM d, yyyy").getTimeInMillis());
            selectedSearchFilterList.add(startDateFilterModel);
        }
        if (endDateInMillis > 0) {
            SearchFilterModel endDateFilterModel = new SearchFilterModel();
            endDateFilterModel.setFilterTypeId(SearchFilterTypeEnum.DATE_END.getId());
            endDateFilterModel.setFilterQuery(DateUtils.getCalendarInUTC(endDateText.getText().toString(), "MMM d, yyyy").getTimeInMillis());
            selectedSearchFilterList.add(endDateFilterModel);
        }

        return selectedSearchFilterList;
    }

    @OnClick(R.id.start_date_layout)
    public void startDateLayoutListener() {
        // Makes the start row active for the next tap and forgets the current start.
        startDateSelectionIndicator.setVisibility(View.VISIBLE);
        endDateSelectionIndicator.setVisibility(View.GONE);

        // With both ends set, the whole calendar selection is cleared and the end text blanked,
        // while endDateInMillis is left unchanged here.
        if (startDateInMillis > 0 && endDateInMillis > 0) {
            calendarView.clearSelection();
            endDateText.setText(getString(R.string.search_filter_select_date));
        } else if (startDateInMillis > 0 && endDateInMillis == 0) {
            // Only the start is selected, so the first selected date is that start and gets
            // deselected; this needs the calendar to still hold a selection.
            List<CalendarDay> dates = calendarView.getSelectedDates();
            calendarView.setDateSelected(dates.get(0), false);
        }

        startDateText.setText(getString(R.string.search_filter_select_date));
        startDateInMillis = 0;
    }

    @OnClick(R.id.end_date_layout)
    public void endDateLayoutListener() {
        startDateSelectionIndicator.setVisibility(View.GONE);
        endDateSelectionIndicator.setVisibility(View.VISIBLE);

        // Mirror of startDateLayoutListener for the end row: with both ends set the calendar and
        // start text are cleared, and an end on its own is deselected.
        if (startDateInMillis > 0 && endDateInMillis > 0) {
            calendarView.clearSelection();
            startDateText.setText(getString(R.string.search_filter_select_date));
        } else if (startDateInMillis == 0 && endDateInMillis > 0) {
            List<CalendarDay> dates = calendarView.getSelectedDates();
            calendarView.setDateSelected(dates.get(0), false);
        }

        endDateText.setText(getString(R.string.search_filter_select_date));
        endDateInMillis = 0;
    }
}
