/*
 * Runs a sign-up survey one question at a time and returns the chosen answer ids to the caller.
 * makeIntent packs the survey model and logo URL as extras, and the activity copies them into a
 * fragment's arguments on first creation. The fragment shows the current question's title, help
 * text and answer spinner, and keeps the current index and an array of chosen ids. Submitting
 * records the selected id and moves forward; on the last question it finishes with RESULT_OK and a
 * comma-separated id string. Back steps to the previous question, or cancels at the first.
 */
package com.solvoto.devel.activity.startup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.launcher.SignupSurveyAnswerModel;
import com.solvoto.devel.model.launcher.SignupSurveyModel;
import com.solvoto.devel.model.launcher.SignupSurveyQuestionModel;
import com.solvoto.devel.utils.LogUtils;
import com.squareup.picasso.Picasso;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;

public class SignUpSurveyHomeActivity extends AbstractActivity {

    private static final String LOG_TAG = SignUpSurveyHomeActivity.class.getName();

    /**
     * The extra keys here must match the ones read back in onCreate.
     */
    public static Intent makeIntent(Context context, String siteLogoUrl, SignupSurveyModel signupSurveyModel) {

        Intent intent = new Intent(context, SignUpSurveyHomeActivity.class);

        intent.putExtra("signUpSurveyObject", signupSurveyModel);
        intent.putExtra("siteLogoUrl", siteLogoUrl);

        return intent;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        setContentView(R.layout.activity_startup);
        setColors(Color.TRANSPARENT);

        String siteLogoUrl = getIntent().getStringExtra("siteLogoUrl");
        SignupSurveyModel signupSurveyModel = getIntent().getParcelableExtra("signUpSurveyObject");

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = SignUpSurveyHomeFragment.newInstance(siteLogoUrl, signupSurveyModel);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }




    /**
     * super is never called, so Back never closes the activity directly; the fragment decides, and
     * if the container holds another fragment Back does nothing.
     */
    @Override
    public void onBackPressed() {

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);

        if (f instanceof SignUpSurveyHomeFragment) {
            ((SignUpSurveyHomeFragment)f).goToPreviousQuestion();
        }
    }




    public static class SignUpSurveyHomeFragment extends AbstractFragment {

        private Unbinder unbinder;
        @BindView(R.id.question_number) TextView question_number;
        @BindView(R.id.question_text) TextView question_text;
        @BindView(R.id.spinner_answers) Spinner spinner_answers;
        @BindView(R.id.submit) FButton submitBtn;
        @BindView(R.id.logo_image) ImageView logoImage;

        /**
         * Zero-based index into questionsList, starting at 0.
         */
        private int currentQuestionNumber;
        /**
         * One answer id per question, in questionsList order; 0 marks a question with no accepted
         * answer.
         */
        private int[] selectedAnswers;

        private ArrayList<SignupSurveyQuestionModel> questionsList;
        private String siteLogoUrl;
        private SignupSurveyModel signupSurveyModel;


        public static SignUpSurveyHomeFragment newInstance(String siteLogoUrl, SignupSurveyModel signupSurveyModel) {

            SignUpSurveyHomeFragment signUpSurveyHomeFragment = new SignUpSurveyHomeFragment();

            Bundle arguments = new Bundle();
            arguments.putString("siteLogoUrl", siteLogoUrl);
            arguments.putParcelable("signUpSurveyObject", signupSurveyModel);

            signUpSurveyHomeFragment.setArguments(arguments);

            return signUpSurveyHomeFragment;
        }


        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            // getArguments is dereferenced without a check, so the fragment must be created
            // through newInstance.
            siteLogoUrl = getArguments().getString("siteLogoUrl");
            signupSurveyModel = getArguments().getParcelable("signUpSurveyObject");
        }


        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {

            LogUtils.d(LOG_TAG, "onCreateView called");

            // The view is inflated without attaching it, and ButterKnife.bind fills the view
            // fields before buildLayout reads them.
            View v = getActivity().getLayoutInflater().inflate(R.layout.sign_up_survey_home_layout, container, false);
            unbinder = ButterKnife.bind(this, v);

            if (siteLogoUrl != null && !siteLogoUrl.isEmpty()){
                Picasso
                    .with(getActivity())
                    .load(siteLogoUrl)
                    .into(logoImage);
            }

            questionsList = new ArrayList<>();
            // If getQuestions returns null, addAll throws here.
            questionsList.addAll(signupSurveyModel.getQuestions());

            buildLayout();

            return v;
        }


        @Override
        public void onDestroyView() {

            super.onDestroyView();
            // After this the view fields are null, so buildLayout must not run until the view is
            // created again.
            unbinder.unbind();
        }



        public void goToPreviousQuestion() {
            if (currentQuestionNumber > 0) {
                currentQuestionNumber--;
                buildLayout();
            }
            else {
                getActivity().setResult(RESULT_CANCELED);
                getActivity().finish();
            }
        }


        @OnClick(R.id.submit)
        public void goToLibraryListener() {


            // The chosen id is written before it is checked, so a rejected 0 leaves this slot
            // marked unanswered.
            selectedAnswers[currentQuestionNumber] = ((SignupSurveyAnswerModel)spinner_answers.getSelectedItem()).getId();

            // An id of 0 counts as no answer: the user gets a dialog and stays on the same
            // question.
            if (selectedAnswers[currentQuestionNumber] == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Alert");
                builder.setMessage("An answer is required ");
                builder.setCancelable(false);

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
            else {

                // Every slot is joined with a trailing comma, e.g. {4,9,2} gives "4,9,2,". Only
                // the final step uses the string; by then each earlier slot holds a non-zero id,
                // because moving forward required one.
                String answerString = "";

                for (int i:selectedAnswers) {
                    answerString += i + ",";
                }

                // The last index is size - 1, e.g. indexes 0 to 2 for three questions; only there
                // does the survey finish.
                if (currentQuestionNumber < questionsList.size() - 1) {
                    currentQuestionNumber ++;
                    buildLayout();
                }
                else {

                    // Strips the trailing comma, turning "4,9,2," into "4,9,2".
                    if (answerString.endsWith(",")){
                        answerString = answerString.substring(0, answerString.length() - 1);
                    }

                    Intent returnIntent=new Intent();
                    returnIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    returnIntent.putExtra("signUpSurveyAnswers", answerString);
                    getActivity().setResult(RESULT_OK, returnIntent);

                    getActivity().finish();

                }



            }
        }



        /**
         * Redraws the fragment for currentQuestionNumber and is called on creation and on each
         * move between questions.
         */
        private void buildLayout() {

            submitBtn.setButtonColor(activity.getBookColor());

            // The label changes on the last question, e.g. with three questions when the index is
            // 2.
            if (currentQuestionNumber + 1 == questionsList.size()) {
                submitBtn.setText(getString(R.string.getting_started_go_to_library));
            }
            else {
                submitBtn.setText(getString(R.string.complete_profile_submit));
            }

            // Allocated only once, so answers survive moving back and forth; its length is fixed
            // at the question count.
            if (selectedAnswers == null) {
                selectedAnswers = new int[questionsList.size()];
            }

            question_number.setText(questionsList.get(currentQuestionNumber).getTitle());
            question_text.setText(questionsList.get(currentQuestionNumber).getHelp());

            // A new adapter is built from the current question's answers each time the question
            // changes.
            ArrayAdapter<SignupSurveyAnswerModel> dataAdapter = new ArrayAdapter<SignupSurveyAnswerModel>(getActivity(), android.R.layout.simple_spinner_dropdown_item, questionsList.get(currentQuestionNumber).getAnswers());
            spinner_answers.setAdapter(dataAdapter);
        }


    }
}
