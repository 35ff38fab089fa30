/*
 * A card that shows one answer's text, toggles a selected flag when its container is tapped, and
 * reports each toggle to a listener. The flag is kept in a field and applied to the text view by
 * refreshSelectedState. setSelected only stores the flag, and taps change nothing until a listener
 * is set.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;

public class AnswerItemLayout extends CardView {

    private Context context;

    @BindView(R.id.answer_text)
    TextView answerText;

    private boolean isSelected;

    private AnswerSelectedListener listener;

    public AnswerItemLayout(Context context) {
        super(context);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.answer_item, this, true);
        ButterKnife.bind(this, view);

        setupColor();
    }

    public void bindData(String answers) {
        answerText.setText(answers);
    }

    public void refreshSelectedState() {
        if (isSelected) {
            answerText.setSelected(true);
        } else {
            answerText.setSelected(false);
        }
    }

    /**
     * Overrides View.setSelected without calling super. The card's own selected state stays as it
     * is, and the text view changes only when refreshSelectedState runs.
     */
    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setListener(AnswerSelectedListener listener) {
        this.listener = listener;
    }
    /**
     * Gives the text view a state-list background that ColorHelper builds from the white and
     * selected colours. It runs in the constructor after binding, because answerText is null
     * before that.
     */
    private void setupColor() {
        Drawable bgState = ColorHelper.getStateListDrawable(
                ContextCompat.getColor(context,R.color.color_white),
                ContextCompat.getColor(context,R.color.color_selected));

        answerText.setBackground(bgState);
    }

    @OnClick(R.id.answer_container)
    public void answerSelectedClickListener() {
        if (listener != null) {
            isSelected = !isSelected;
            refreshSelectedState();
            listener.onSelected();
        }
    }

    public interface AnswerSelectedListener {
        void onSelected();
    }
}
