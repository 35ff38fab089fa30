/*
 * Provides an edit text that recolours its TextInputLayout and compound drawables as focus
 * changes. It can also show its underline background only while focused. setupView installs the
 * focus listener and applies the unfocused look at once. Call setUnderlineHidden before setupView
 * for it to affect that first look, because setupView removes the background only when hiding is
 * on.
 */
package com.solvoto.devel.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;

public class RetrieveEditText extends AppCompatEditText {
    /**
     * Defaults to true, so setupView removes the underline unless told otherwise.
     */
    private boolean isUnderlineHidden = true;

    /**
     * Holds the background removed by setupView, so that focus can put it back.
     */
    private Drawable background;

    public RetrieveEditText(Context context) {
        super(context);
    }

    public RetrieveEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RetrieveEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupView(final Context context, final TextInputLayout til, final int color) {
        // Installs the focus listener, which takes the place of any earlier one.
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // A focused field uses the colour passed to setupView.
                    ColorHelper.setInputTextLayoutColor(til, RetrieveEditText.this, color);

                    if (isUnderlineHidden) {
                        // Only a hidden underline is swapped, back in on focus and out on blur, so
                        // a field that always shows its underline keeps it.
                        RetrieveEditText.this.setBackground(background);
                    }

                    for (Drawable drawable : RetrieveEditText.this.getCompoundDrawables()) {
                        if (drawable != null) {
                            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                        }
                    }
                } else {
                    // An unfocused field is black when it has text and medium gray when it is
                    // empty.
                    if (!TextUtils.isEmpty(RetrieveEditText.this.getText().toString())) {
                        ColorHelper.setInputTextLayoutColor(til, RetrieveEditText.this, ContextCompat.getColor(context, R.color.color_black));
                    } else {
                        ColorHelper.setInputTextLayoutColor(til, RetrieveEditText.this, ContextCompat.getColor(context, R.color.color_medium_gray));
                    }

                    if (isUnderlineHidden) {
                        RetrieveEditText.this.setBackground(null);
                    }

                    for (Drawable drawable : RetrieveEditText.this.getCompoundDrawables()) {
                        if (drawable != null) {
                            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.grey_600), PorterDuff.Mode.SRC_IN));
                        }
                    }
                }
            }
        });

        // The initial colouring repeats the unfocused branch, on the basis that the field is not
        // focused at setup.
        if (!TextUtils.isEmpty(RetrieveEditText.this.getText().toString())) {
            ColorHelper.setInputTextLayoutColor(til, RetrieveEditText.this, ContextCompat.getColor(context, R.color.color_black));
        } else {
            ColorHelper.setInputTextLayoutColor(til, RetrieveEditText.this, ContextCompat.getColor(context, R.color.color_medium_gray));
        }

        // The background must be saved before it is cleared; a second setupView call with hiding
        // on would save null, and focus would then restore nothing.
        background = getBackground();
        if (isUnderlineHidden) {
            setBackground(null);
        }

        // Compound drawables start in the same grey as on losing focus.
        for (Drawable drawable : RetrieveEditText.this.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.grey_600), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    public void setUnderlineHidden(boolean underlineHidden) {
        isUnderlineHidden = underlineHidden;
    }
}
