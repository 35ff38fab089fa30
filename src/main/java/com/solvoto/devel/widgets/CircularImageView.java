package com.solvoto.devel.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Draws its drawable clipped to a circle inside a white border. The circle fills the smaller side
 * of the view; canvasSize is that side, set on every size change.
 */
public class CircularImageView extends AppCompatImageView {
    protected int borderWidth = 4;
    protected int canvasSize;
    protected Bitmap image;
    protected Paint paint;
    protected Paint paintBorder;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);

        paintBorder = new Paint();
        paintBorder.setAntiAlias(true);
        paintBorder.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        canvasSize = Math.min(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        image = drawableToBitmap(getDrawable());
        // Nothing is drawn while there is no bitmap.
        if (image != null) {
            Bitmap roundBitmap = Bitmap.createScaledBitmap(image, canvasSize, canvasSize, false);
            paint.setShader(new BitmapShader(roundBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            // The border circle is borderWidth wider than the image circle, both 4 px inside the
            // square.
            int circleCenter = (canvasSize - (borderWidth * 2)) / 2;
            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, circleCenter + borderWidth - 4.0f, paintBorder);
            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, circleCenter - 4.0f, paint);
        }
    }

    /**
     * Returns the drawable's bitmap, drawing it into a new one when it is not a BitmapDrawable.
     * Null for no drawable, and before the view has a size (there is no circle to fill yet).
     */
    protected Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null || canvasSize <= 0) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : canvasSize;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : canvasSize;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
