/*
 * Lets the user choose how an audience is picked. The activity titles and colours the screen using
 * the last viewed book. Its fragment fills a spinner from a string array resource. On next, the
 * fragment either posts an invite-everyone event on the default EventBus or opens one of four
 * segment screens. A returnSegmentId flag is written to SegmentSingleton when the fragment is
 * created and reset to false when its view is destroyed, so other code can read it while this
 * screen is shown.
 */
package com.solvoto.devel.activity.announcement;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.StringArrayAdapter;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.singleton.SegmentSingleton;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class CreateSegmentActivity extends AbstractActivity {
    public static final String LOG_TAG = CreateSegmentActivity.class.getName();

    /**
     * With CLEAR_TOP, if this activity is already in the task, the activities above it are cleared
     * instead of a second copy being stacked on top.
     */
    public static Intent makeIntent(Context context) {
        Intent intent = new Intent(context, CreateSegmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        setupToolbar();
        // Runs on first creation only, because after recreation the fragment manager restores the
        // existing fragment. This screen always passes false for returnSegmentId.
        if (savedInstanceState == null) {
            CreateSegmentFragment fragment = CreateSegmentFragment.newInstance(false);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    private void setupToolbar() {
        setTitle(getString(R.string.segments_title));
        showBackButton();
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
    }

    public static class CreateSegmentFragment extends AbstractFragment {
        private StringArrayAdapter adapter;
        private int bookId;
        private Unbinder unbinder;

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressBarLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.segment_spinner)
        Spinner segmentSpinner;
        @BindView(R.id.bottom_bar_layout)
        LinearLayout bottomBarLayout;
        @BindView(R.id.next)
        TextView nextButton;

        public static CreateSegmentFragment newInstance(boolean returnSegmentId) {
            CreateSegmentFragment fragment = new CreateSegmentFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("returnSegmentId", returnSegmentId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The book id comes from the app-wide last viewed book, not from the arguments.
            bookId = KnowledgeApp.getInstance().getLastViewedBookId();
            boolean returnSegmentId = getArguments().getBoolean("returnSegmentId");
            // Global state that stays set while this fragment's view exists.
            SegmentSingleton.getInstance().setReturnSegmentId(returnSegmentId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = getActivity().getLayoutInflater().inflate(R.layout.create_segment_layout, container, false);
            unbinder = ButterKnife.bind(this, view);
            setupView();
            return view;
        }

        @Override
        public void onDestroyView() {
            LogUtils.d(LOG_TAG, "onDestroyView called");
            super.onDestroyView();
            unbinder.unbind();
            // Resetting here keeps the flag from carrying over to later screens once this view is
            // gone.
            SegmentSingleton.getInstance().setReturnSegmentId(false);
        }

        @OnClick(R.id.next)
        public void nextListener() {
            // The index follows the order of R.array.segments_options. 0 posts INVITE_EVERYONE and
            // stops. 1 to 4 open the segments, users, queries (with false) and criteria screens.
            // Any other value, such as -1 when nothing is selected, does nothing.
            int index = segmentSpinner.getSelectedItemPosition();
            if (0 == index) {
                EventBus.getDefault().post(EventBusActionType.INVITE_EVERYONE);
                return;
            }
            if (1 == index) {
                Intent intent = SegmentsActivity.makeIntent(getContext());
                startActivity(intent);
            }
            else if (2 == index) {
                Intent intent = UsersForSegmentsActivity.makeIntent(getContext());
                startActivity(intent);
            }
            else if (3 == index) {
                Intent intent = SegmentQueriesActivity.makeIntent(getContext(), false);
                startActivity(intent);
            }
            else if (4 == index) {
                Intent intent = SegmentCriteriaListActivity.makeIntent(getContext());
                startActivity(intent);
            }
        }

        private void setupView() {
            // Tints the progress bar, bottom bar and next button ripple with the book colour and
            // its light and dark tints.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            bottomBarLayout.setBackgroundColor(activity.getBookColor());
            nextButton.setBackground(ColorHelper.getAdaptiveRippleDrawable(activity.getBookColorLightTint(), activity.getBookColorDarkTint()));

            // The options are copied into a mutable ArrayList for the adapter. Spinner positions
            // follow this array's order, which nextListener relies on.
            String[] options = getResources().getStringArray(R.array.segments_options);
            adapter = new StringArrayAdapter(getActivity(), new ArrayList<String>(Arrays.asList(options)));
            segmentSpinner.setAdapter(adapter);
        }

    }
}
