/*
 * closeKeyboardIfShown asks the KeyboardVisibilityEvent library whether the keyboard is up and
 * only then calls hideKeyboard. Both do nothing for a null activity.
 */
package com.solvoto.devel.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

/**
 * Hides the soft keyboard of an activity's window.
 */
public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's token still points at this activity's window.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 adds no HIDE_IMPLICIT_ONLY or HIDE_NOT_ALWAYS condition.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void closeKeyboardIfShown(Activity activity) {
        if (activity != null && KeyboardVisibilityEvent.isKeyboardVisible(activity)) {
            hideKeyboard(activity);
        }
    }
}
