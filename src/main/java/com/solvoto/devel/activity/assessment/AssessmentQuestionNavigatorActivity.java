/*
 * Hosts an assessment screen that shows one question at a time. The app bar carries a breadcrumb
 * strip and a progress bar with text, and the container holds a wrapper fragment that loads the
 * answer fragment for the current question. The launching intent's extras act as the shared
 * current-question state: navigate rewrites the question id, and back navigation, orientation
 * choice and setup all read it from there. Each move between questions goes through navigate,
 * which updates the highlight, reloads progress, picks the orientation and swaps in a fresh
 * wrapper.
 */
package com.solvoto.devel.activity.assessment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.layout.AssessmentBreadcrumbLayout;
import com.solvoto.devel.model.assessment.AssessmentConfigModel;
import com.solvoto.devel.model.assessment.AssessmentProgressModel;
import com.solvoto.devel.model.assessment.AssessmentQuestionModel;
import com.solvoto.devel.service.AssessmentDatabaseService;
import com.solvoto.devel.singleton.AnalyticsTracker;
import com.solvoto.devel.utils.KeyboardUtils;
import com.solvoto.devel.utils.LogUtils;

import java.util.List;

public class AssessmentQuestionNavigatorActivity extends AbstractActivity {
    private static final String LOG_TAG = AssessmentQuestionNavigatorActivity.class.getName();

    @BindView(R.id.appBar)
    AppBarLayout appBar;
    @BindView(R.id.appBar_layout)
    LinearLayout appBarLayout;
    @BindView(R.id.progress_horizontal_bar)
    ProgressBar assessmentProgressBar;
    @BindView(R.id.progress_text)
    TextView assessmentProgressText;
    @BindView(R.id.progress_layout)
    LinearLayout progressLayout;

    /**
     * Built in setupToolbar and added to appBarLayout in code rather than bound from the layout;
     * it is null until setupToolbar runs.
     */
    private AssessmentBreadcrumbLayout breadcrumbLayout;
    private AssessmentConfigModel assessmentConfigModel;
    /**
     * Re-read from the database on every setAssessmentProgressBar call, so the answered count
     * includes answers saved since the last navigation.
     */
    private AssessmentProgressModel assessmentProgressModel;

    /**
     * These extra keys are the ones read throughout the activity; questionId is the first question
     * shown.
     */
    public static Intent makeIntent(Context context, int bookId, int assessmentId, int questionId) {
        Intent intent = new Intent(context, AssessmentQuestionNavigatorActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("assessmentId", assessmentId);
        intent.putExtra("assessmentQuestionId", questionId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before super.onCreate, because the base onCreate reads it to decide whether
        // to force portrait on narrow screens; clearing it leaves the choice to
        // determineOrientationLock.
        lockOrientation = false;
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        // Runs after super.onCreate because it needs the views bound and the toolbar installed
        // there.
        setupToolbar();
        determineOrientationLock();
        // On recreation the fragment manager restores the existing fragment, so only a fresh start
        // adds one; adding again would stack a second copy.
        if (savedInstanceState == null) {
            final int bookId = getIntent().getIntExtra("bookId", 0);
            final int assessmentId = getIntent().getIntExtra("assessmentId", 0);
            final int assessmentQuestionId = getIntent().getIntExtra("assessmentQuestionId", 0);

            Fragment fragment = AssessmentQuestionNavigatorFragment.newInstance(bookId, assessmentId, assessmentQuestionId);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        final int bookId = getIntent().getIntExtra("bookId", 0);
        final int assessmentId = getIntent().getIntExtra("assessmentId", 0);
        final int questionId = getIntent().getIntExtra("assessmentQuestionId", 0);

        // Looks up the question before the one whose id is in the intent; going through navigate
        // also rewrites that id, so the next back press steps back again.
        final AssessmentQuestionModel questionModel = AssessmentDatabaseService.getPreviousAssessmentQuestion(this, bookId,
                assessmentId, questionId);
        // If there is no previous question, then we return to the assessment Activity
        if (questionModel == null) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            navigate(questionModel.getId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes to this class's onBackPressed so it steps back one question; super is
        // not called, so the base class's up handling, which uses the framework back press, is
        // skipped.
        if (item.getItemId() == android.R.id.home) {
            KeyboardUtils.closeKeyboardIfShown(this);
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (!lockOrientation) {
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.assessment_navigator_layout);
    }

    /**
     * Sets the highlighted breadcrumb using the provided questionId
     * @param currentQuestionId int
     */
    public void setHighlighterBreadcrumb(int currentQuestionId) {
        breadcrumbLayout.setHighlightedQuestionId(currentQuestionId);
    }

    /**
     * Needs bookColor from setColors and assessmentConfigModel from setupToolbar, since it tints
     * the bar and counts the configured questions.
     */
    public void setAssessmentProgressBar() {
        // Set up the progress bar
        final int bookId = getIntent().getIntExtra("bookId", 0);
        final int assessmentId = getIntent().getIntExtra("assessmentId", 0);
        assessmentProgressModel = AssessmentDatabaseService.getAssessmentProgress(this, bookId, assessmentId);

        int numberCompleted = assessmentProgressModel.getAnswers().size();
        final int numberInTotal = assessmentConfigModel.getQuestions().size();
        final String progressText = getString(R.string.assessment_progress, numberCompleted, numberInTotal);
        assessmentProgressText.setText(progressText);

        // Casting to float first avoids integer division truncating to zero; e.g. 3 answered of 12
        // gives 0.25 * 100 = 25.0, set as progress 25 of the bar's default maximum of 100.
        final float result = ((float) numberCompleted / numberInTotal) * 100;
        final int progress = (int) result;
        assessmentProgressBar.setProgress(progress);
        assessmentProgressBar.getProgressDrawable().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);

        // Portrait shows the bars and toolbar; any other orientation hides them and goes full
        // screen, so a rotated video question fills the display.
        int orientation = getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_PORTRAIT == orientation){
            appBar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            getToolbar().setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            appBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            getToolbar().setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Navigates to a specific question
     *  @param questionId int
     */
    public void navigate(int questionId) {
        setHighlighterBreadcrumb(questionId);
        setAssessmentProgressBar();

        final int bookId = getIntent().getIntExtra("bookId", 0);
        final int assessmentId = getIntent().getIntExtra("assessmentId", 0);
        // Stores the new id in the activity's intent, so onBackPressed and
        // determineOrientationLock, which read it from there, act on this question.
        getIntent().putExtra("assessmentQuestionId", questionId);
        // Must follow the putExtra above, so the orientation is chosen for the new question rather
        // than the previous one.
        determineOrientationLock();

        Fragment fragment = AssessmentQuestionNavigatorFragment.newInstance(bookId, assessmentId, questionId);
        // replace drops the previous wrapper. Allowing state loss lets breadcrumb and popup
        // callbacks commit even after state was saved, though such a transaction is not kept in
        // saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void setupToolbar() {
        final int bookId = getIntent().getIntExtra("bookId", 0);
        final int assessmentId = getIntent().getIntExtra("assessmentId", 0);
        final int questionId = getIntent().getIntExtra("assessmentQuestionId", 0);
        assessmentConfigModel = AssessmentDatabaseService.getAssessmentConfig(this, bookId, assessmentId);
        assessmentProgressModel = AssessmentDatabaseService.getAssessmentProgress(this, bookId, assessmentId);

        if (assessmentConfigModel != null) {
            setTitle(assessmentConfigModel.getTitle());
        }
        showBackButton();
        // Sets bookColor, which the app bar background and the progress tint below both use, so it
        // must come before them.
        setColors(bookId);

        breadcrumbLayout = new AssessmentBreadcrumbLayout(this, bookId, assessmentId);
        breadcrumbLayout.setHighlightedQuestionId(questionId);
        // Tapping a breadcrumb jumps straight to that question; tapping the highlighted one opens
        // a popup listing every crumb.
        breadcrumbLayout.setListener(new AssessmentBreadcrumbLayout.AssessmentBreadcrumbListener() {
            @Override
            public void onAssessmentBreadCrumbPressed(int questionId) {
                navigate(questionId);
            }

            @Override
            public void onHighlightedBreadCrumbPressed(View view, List<AssessmentBreadcrumbLayout.AssessmentBreadcrumb> breadCrumbs) {
                PopupMenu pm = new PopupMenu(AssessmentQuestionNavigatorActivity.this, view);
                for (int i = 0; i < breadCrumbs.size(); i++) {
                    // The item id is the crumb's question id and its order is the list index, so
                    // the click handler can recover the question from the item alone.
                    MenuItem menuItem = pm.getMenu().add(Menu.NONE, breadCrumbs.get(i).getQuestionId(), i, breadCrumbs.get(i).getQuestionName());
                    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            final int menuItemQuestionId = item.getItemId();
                            // Calls the listener's own jump method, so a popup choice goes through
                            // navigate just as a direct tap does.
                            onAssessmentBreadCrumbPressed(menuItemQuestionId);
                            return false;
                        }
                    });
                }
                pm.show();
            }
        });
        appBarLayout.addView(breadcrumbLayout);

        appBar.setBackgroundColor(bookColor);

        setAssessmentProgressBar();
    }

    /**
     * Allows sensor rotation only when the intent's current question has a video; otherwise,
     * including when no question is found, it forces portrait.
     */
    private void determineOrientationLock() {
        final int bookId = getIntent().getIntExtra("bookId", 0);
        final int assessmentId = getIntent().getIntExtra("assessmentId", 0);
        final int assessmentQuestionId = getIntent().getIntExtra("assessmentQuestionId", 0);

        AssessmentQuestionModel questionModel = AssessmentDatabaseService.getAssessmentQuestionModel(this, bookId, assessmentId, assessmentQuestionId);
        if (questionModel != null && questionModel.getVideo() != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * Fragment which wraps the AssessmentAnswerQuestionFragment
     */
    public static class AssessmentQuestionNavigatorFragment extends AbstractFragment {
        private int bookId;
        private int assessmentId;
        private int questionId;

        private Unbinder unbinder;

        /**
         * The framework recreates fragments through this no-argument constructor, so the ids
         * travel in the arguments bundle set by newInstance.
         */
        public AssessmentQuestionNavigatorFragment() {
            // empty constructor
        }

        public static AssessmentQuestionNavigatorFragment newInstance(int bookId, int assessmentId, int questionId) {
            AssessmentQuestionNavigatorFragment fragment = new AssessmentQuestionNavigatorFragment();
            Bundle args = new Bundle();
            args.putInt("bookId", bookId);
            args.putInt("assessmentId", assessmentId);
            args.putInt("assessmentQuestionId", questionId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bookId = getArguments().getInt("bookId");
            assessmentId = getArguments().getInt("assessmentId");
            questionId = getArguments().getInt("assessmentQuestionId");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(AssessmentQuestionNavigatorActivity.LOG_TAG, "onCreateView called");
            View rootView = inflater.inflate(R.layout.child_fragment_layout, container, false);
            unbinder = ButterKnife.bind(this, rootView);

            // Runs on every view creation, so the analytics view event is logged again each time
            // the view is rebuilt.
            loadChildFragment(questionId);

            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LogUtils.d(AssessmentQuestionNavigatorActivity.LOG_TAG, "onDestroyView called");
            unbinder.unbind();
        }

        private void loadChildFragment(int questionId) {
            AnalyticsTracker.getInstance(getActivity()).assessmentQuestionView(bookId, questionId);
            AssessmentAnswerQuestionActivity.AssessmentAnswerQuestionFragment fragment = AssessmentAnswerQuestionActivity.AssessmentAnswerQuestionFragment.newInstance(bookId, assessmentId, questionId);
            // The child fragment manager ties the answer fragment to this wrapper, so replacing
            // the wrapper in navigate removes its child too.
            getChildFragmentManager().beginTransaction().replace(R.id.child_container, fragment).commitAllowingStateLoss();
        }
    }
}
