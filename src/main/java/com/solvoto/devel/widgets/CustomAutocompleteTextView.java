package com.solvoto.devel.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

/**
 * Comment field that offers suggestions (mentions) without replacing the typed text: a picked
 * suggestion is inserted by the item click listener the screen sets.
 */
public class CustomAutocompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutocompleteTextView(Context context) {
        super(context);
    }

    public CustomAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutocompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The default would replace the whole text with the picked item. The item click listener
     * replaces only the mention after the '@' instead.
     */
    @Override
    protected void replaceText(CharSequence text) {
        // NOOP
    }
}
