/*
 * Shows one answer of a multiple-choice assessment as a tinted row with a radio button, and
 * toggles its selection when the row or the button is tapped. The constructor inflates the row,
 * binds its views and styles them from the book's colours. Each tap flips the stored isSelected
 * flag and the button together, then reports the answer id to the listener. Owners can change the
 * flag with setAnswerSelected, followed by refreshSelectedState to show it.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.ui.RetrieveColor;

public class AssessmentMultipleChoiceItemLayout extends LinearLayout {

    /**
     * Kept for the colour lookups in setupView.
     */
    private Context context;

    @BindView(R.id.answer_layout)
    RelativeLayout answerLayout;

    @BindView(R.id.answer_text)
    TextView answerText;

    @BindView(R.id.answer_choice)
    AppCompatRadioButton answerChoiceButton;

    @BindView(R.id.separator)
    View separator;

    private int bookId;
    private int answerId;
    private String answer;
    /**
     * Mirrors the button's checked state, and answerChosenListener relies on it to undo the
     * button's own toggle.
     */
    private boolean isSelected;
    private boolean hideSeparator;

    /**
     * When null, setupView disables both clickable views, so no tap reaches onAnswerChosen.
     */
    public AssessmentMultipleChoiceListener listener;

    public interface AssessmentMultipleChoiceListener {
        void onAnswerChosen(int answerId);
    }

    public AssessmentMultipleChoiceItemLayout(Context context, int bookId, int answerId, String answer, boolean selected, boolean hideSeparator, AssessmentMultipleChoiceListener listener) {
        super(context);
        this.context = context;
        this.bookId = bookId;
        this.answerId = answerId;
        this.answer = answer;
        this.isSelected = selected;
        this.hideSeparator = hideSeparator;
        this.listener = listener;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = mInflater.inflate(R.layout.assessment_multiple_choice_item, this, true);
        ButterKnife.bind(this, view);

        setupView();
    }

    /**
     * Flips the selection based on the button's current checked state and reports the id either
     * way, so the listener hears about both selecting and clearing, with no flag saying which.
     */
    @OnClick(R.id.answer_layout)
    public void answerLayoutListener() {
        if (answerChoiceButton.isChecked()) {
            isSelected = false;
            answerChoiceButton.setChecked(false);
        } else {
            isSelected = true;
            answerChoiceButton.setChecked(true);
        }

        listener.onAnswerChosen(answerId);
    }

    /**
     * Worked case: if stored is false, the tap checks the button, it is reset to false, then
     * toggled to true. If stored is true, the tap leaves it checked, it is reset to true, then
     * toggled to false, so a second tap clears it.
     */
    @OnClick(R.id.answer_choice)
    public void answerChosenListener() {
        // The button has already checked itself, so restore the stored state before toggling.
        answerChoiceButton.setChecked(isSelected);
        answerLayoutListener();
    }

    /**
     * Pushes the flag set by setAnswerSelected onto the button, since setAnswerSelected alone
     * changes nothing on screen.
     */
    public void refreshSelectedState() {
        answerChoiceButton.setChecked(isSelected);
    }

    private void setupView() {

        // The light book colour and its dark tint feed both the row ripple and the radio button
        // tint.
        int color = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        int darkColor = ColorHelper.applyDarkTint(context, bookId);

        answerLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(color, darkColor));
        ColorStateList colorStateList = ColorHelper.getColorStateList(color, darkColor);
        CompoundButtonCompat.setButtonTintList(answerChoiceButton, colorStateList);

        if (isSelected) {
            answerChoiceButton.setChecked(true);
        }

        answerText.setText(answer);

        if (hideSeparator) {
            separator.setVisibility(GONE);
        }

        // Without a listener the item is shown read-only
        if (listener == null) {
            answerLayout.setEnabled(false);
            answerChoiceButton.setEnabled(false);
        }
    }

    public int getAnswerId() { return answerId; }
    public void setAnswerSelected(boolean flag) { this.isSelected = flag; }
}
