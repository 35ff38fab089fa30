/*
 * Shows one answer choice of a completed survey question together with a checkmark icon. When the
 * choice's id equals the answer's chosen id, the icon is the selected checkmark tinted with
 * darkText; otherwise it is the empty checkmark tinted with lightText. Both views come from
 * survey_complete_answer_item and are bound before the text and icon are set.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.model.survey.SurveyAnswerChoiceModel;
import com.solvoto.devel.model.survey.SurveyAnswerModel;

public class SurveyAnswerItemLayout extends RelativeLayout {
    @BindView(R.id.answer_text) TextView answerText;
    @BindView(R.id.answer_chosen) ImageView answerChosenImage;

    /**
     * lightText and darkText are color ints that are applied only as tints on the checkmark icon.
     */
    public SurveyAnswerItemLayout(Context context, SurveyAnswerModel answer, SurveyAnswerChoiceModel answerChoice, int lightText, int darkText){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.survey_complete_answer_item, this, true);
        ButterKnife.bind(this, view);

        answerText.setText(answerChoice.getText());
        if(answer.getAnswerChoiceId() == answerChoice.getId()){
            answerChosenImage.setBackground(ContextCompat.getDrawable(context, R.mipmap.ic_checkmark_selected_16dp));
            // SRC_IN fills the icon's drawn pixels with the given color and keeps their
            // transparency, so the checkmark shape stays the same.
            answerChosenImage.getBackground().setColorFilter(darkText, PorterDuff.Mode.SRC_IN);
        } else {
            answerChosenImage.setBackground(ContextCompat.getDrawable(context, R.mipmap.ic_checkmark_empty_16dp));
            answerChosenImage.getBackground().setColorFilter(lightText, PorterDuff.Mode.SRC_IN);
        }
    }
}
