package com.solvoto.devel.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView whose scroll bar can take the book color.
 */
public class CustomScrollBarScrollView extends ScrollView {

    public CustomScrollBarScrollView(Context context) {
        super(context);
    }

    public CustomScrollBarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollBarScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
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
