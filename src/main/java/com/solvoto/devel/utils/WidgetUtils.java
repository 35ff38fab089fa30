/*
 * Shortens a TextView's text after layout so that it fits within a given number of lines and ends
 * with "... " followed by a colored expand label. The work waits for a layout pass because line
 * counts and line end offsets exist only once the view has been measured. The listener removes
 * itself on its first call, so the text is rewritten only once.
 */
package com.solvoto.devel.utils;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class WidgetUtils {

    public static void setupTextAfterEllipsize(Context context, final TextView textView, final String expandText,
                                               final int maxLines, final int spanColor) {
        textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing the listener first keeps the setText below, which causes another
                // layout, from running this code again.
                view.removeOnLayoutChangeListener(this);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                Layout layout = textView.getLayout();
                int lineCount = textView.getLineCount();

                // Only text that runs past maxLines is changed.
                if (lineCount >= maxLines + 1) {
                    // Offset just past the end of the last allowed line.
                    int lineEndIndex = layout.getLineEnd(maxLines - 1);
                    // Leaves room for the three dots and the label. If the last allowed line ends
                    // at offset 120 and the label is "More" (4 chars), the text is cut at 113.
                    int cutTextAt = lineEndIndex - expandText.length() - 3;
                    if (cutTextAt > 0) {
                        String theText = textView.getText().toString();
                        builder.append(theText.subSequence(0, cutTextAt).toString().trim() + "... ");
                        // Color the expand text, starting at the space before it
                        int startIndex = builder.length() - 1;
                        // Computed before the label is appended, so it equals the builder's length
                        // once the label has been added.
                        int endIndex = builder.length() + expandText.length();
                        builder.append(expandText);
                        builder.setSpan(new ForegroundColorSpan(spanColor), startIndex,
                                endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(builder);
                    }
                }
            }
        });
    }

}
