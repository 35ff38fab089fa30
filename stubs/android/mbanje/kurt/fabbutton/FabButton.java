// Stand-in for the FabButton view of mbanje.kurt.fabbutton (not served by any registry): a round
// button in its colour with a progress ring around it; indeterminate draws a quarter ring.
package mbanje.kurt.fabbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FabButton extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private float progress;
    private boolean indeterminate;
    private boolean showProgress;

    public FabButton(Context context) {
        this(context, null);
    }

    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.GRAY);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    public void setColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void showProgress(boolean show) {
        showProgress = show;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2 - stroke, circlePaint);
        if (showProgress) {
            ringPaint.setStrokeWidth(stroke);
            ringBounds.set(getWidth() / 2f - size / 2 + stroke, getHeight() / 2f - size / 2 + stroke,
                    getWidth() / 2f + size / 2 - stroke, getHeight() / 2f + size / 2 - stroke);
            float sweep = indeterminate ? 90 : progress * 3.6f;
            canvas.drawArc(ringBounds, -90, sweep, false, ringPaint);
        }
    }
}
