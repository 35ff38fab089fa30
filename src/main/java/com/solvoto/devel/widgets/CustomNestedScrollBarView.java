package com.solvoto.devel.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * NestedScrollView whose scroll bar can take the book color.
 */
public class CustomNestedScrollBarView extends NestedScrollView {

    public CustomNestedScrollBarView(Context context) {
        super(context);
    }

    public CustomNestedScrollBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Before Android 10 the platform offers no way to set the thumb, so the bar keeps the theme's
     * look there.
     */
    public void setScrollBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setVerticalScrollbarThumbDrawable(new ColorDrawable(color));
        }
    }
}
