package com.solvoto.devel.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

/**
 * Spinner that reports a pick from its dropdown, also of the entry already selected, and the
 * closing of the dropdown. setSelection(int) counts as a pick; setSelection(int, boolean) does
 * not.
 */
public class CustomSpinner extends AppCompatSpinner {
    private OnItemSelectedListener listener;
    private boolean dropdownOpen = false;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The dropdown calls this with the picked position.
     */
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    @Override
    public boolean performClick() {
        dropdownOpen = true;
        return super.performClick();
    }

    /**
     * The open dropdown holds the window focus, so the window getting it back means the dropdown
     * closed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (dropdownOpen && hasWindowFocus) {
            dropdownOpen = false;
            if (listener != null) {
                listener.onDismissed();
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
        void onDismissed();
    }
}
