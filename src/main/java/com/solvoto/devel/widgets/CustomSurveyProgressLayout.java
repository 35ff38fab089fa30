/*
 * Builds one survey answer row: it inflates the row layout into itself, binds its child views, and
 * fills them from the constructor arguments. The constructor shows a checkmark tinted by whether
 * this is the user's answer, and hides that checkmark for the book author. It also tints the
 * progress layer of the bar and sets the title text and the percentage text.
 */
package com.solvoto.devel.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;

import java.util.Locale;

public class CustomSurveyProgressLayout extends LinearLayout {

    @BindView(R.id.selected_answer)
    ImageView selectedAnswerImage;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.progress_percent)
    TextView progressPercentText;

    @BindView(R.id.progress_title)
    TextView progressTitleText;

    public CustomSurveyProgressLayout(Context context, int totalCount, int resultCount, int colorLightAccent, int colorDarkAccent, boolean isBookAuthor, boolean isUserAnswer, String title) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, so its views become children here; this must run
        // before ButterKnife.bind, which looks the bound ids up among those children.
        layoutInflater.inflate(R.layout.survey_aggregate_question_item, this, true);

        ButterKnife.bind(this);

        if (isUserAnswer) {
            selectedAnswerImage.setBackground(ContextCompat.getDrawable(context, R.mipmap.ic_checkmark_selected_16dp));
            // SRC_IN keeps the icon's shape and alpha but replaces its colour with the accent
            // colour.
            selectedAnswerImage.getBackground().setColorFilter(colorDarkAccent, PorterDuff.Mode.SRC_IN);
        } else {
            selectedAnswerImage.setBackground(ContextCompat.getDrawable(context, R.mipmap.ic_checkmark_empty_16dp));
            selectedAnswerImage.getBackground().setColorFilter(colorLightAccent, PorterDuff.Mode.SRC_IN);
        }

        // Visibility is decided separately from the icon choice, so the author still gets the
        // tinted icon set but never sees it.
        if (isBookAuthor) {
            selectedAnswerImage.setVisibility(GONE);
        } else {
            selectedAnswerImage.setVisibility(VISIBLE);
        }

        // The drawable must be a layer list whose android.R.id.progress layer is a ClipDrawable;
        // otherwise the casts or the tint call throw.
        LayerDrawable background = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.progress_bar_rounded_border);
        ClipDrawable progress = (ClipDrawable)background.findDrawableByLayerId(android.R.id.progress);
        progress.setColorFilter(colorLightAccent, PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(background);

        progressTitleText.setText(title);

        float progressPercent = 0;
        // A zero or negative count in either argument skips the division and shows 0%, for example
        // "0% 0/5".
        if (totalCount > 0 && resultCount > 0) {
            progressPercent = (float) totalCount / (float) resultCount;
            // The ratio is cut, not rounded, to a whole percentage; totalCount 3 and resultCount 4
            // give 0.75, then 75, and the text "75% 3/4".
            progressPercent = (int) (progressPercent * 100);
            progressBar.setProgress((int) progressPercent);

            progressPercentText.setText(String.format(Locale.getDefault(), "%.0f%%", progressPercent) + " " + totalCount + "/" + resultCount);
        } else {
            progressBar.setProgress(0);

            progressPercentText.setText(String.format(Locale.getDefault(), "%.0f%%", progressPercent) + " " + totalCount + "/" + resultCount);
        }
    }
}
