/*
 * A ViewPager subclass that adds no behaviour: both constructors pass straight through, the
 * attribute one being what layout inflation calls.
 */
package com.solvoto.devel.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the tutorial dialog.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
