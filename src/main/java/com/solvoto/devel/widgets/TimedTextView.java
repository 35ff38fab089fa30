/*
 * Provides a text view that becomes visible whenever its text is set and hides itself three
 * seconds after the most recent setText. A single CountDownTimer is created at construction and
 * restarted on each text change.
 */
package com.solvoto.devel.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TimedTextView extends AppCompatTextView {
    private CountDownTimer timer = null;
    private long millisUntilFinished = 0;
    
    public TimedTextView(Context context) {
        super(context);
        this.init();
    }
    
    public TimedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }
    
    public TimedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }
    
    private void init() {
        // The view starts hidden and appears only once text is set.
        this.setVisibility(GONE);
        
        if (this.timer == null) {
            // The timer runs 3000 ms in all and ticks every 250 ms.
            this.timer = new CountDownTimer(3000, 250) {
                @Override public void onTick(long millisUntilFinished) {
                    TimedTextView.this.millisUntilFinished = millisUntilFinished;
                }
                
                @Override public void onFinish() {
                    TimedTextView.this.millisUntilFinished = 0;
                    TimedTextView.this.setVisibility(GONE);
                }
            };
        }
    }
    
    @Override public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        this.setVisibility(VISIBLE);
        // The TextView constructor can call setText before init has run, so the timer may still be
        // null here.
        if (this.timer != null) {
            // Cancelling first and then starting restarts the full three seconds, so only the
            // latest text counts.
            this.timer.cancel();
            this.timer.start();
        }
    }
}
