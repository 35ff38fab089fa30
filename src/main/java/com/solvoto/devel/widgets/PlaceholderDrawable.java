/*
 * Draws a filled circle in a given colour with a line of text centred on it, for use as a
 * placeholder image. The text colour comes from the theme's textColorPrimaryInverse. The radius
 * sets both the text size and the intrinsic and minimum size, which is twice the radius. Alpha and
 * colour filters are ignored.
 */
package com.solvoto.devel.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class PlaceholderDrawable extends Drawable {

    private Context context;
    private String placeholderText;
    private float radius;
    private int colorRes;

    public PlaceholderDrawable(Context context, String placeholderText, int colorRes, float radius) {
        this.context = context;
        this.placeholderText = placeholderText;
        this.radius = radius;
        this.colorRes = colorRes;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Paint placeholderTextPaint = new Paint();
        placeholderTextPaint.setAntiAlias(true);

        // The value is passed to setColor unchanged, so it must already be an ARGB colour int, not
        // a resource id.
        paint.setColor(colorRes);

        placeholderTextPaint.setTextAlign(Paint.Align.CENTER);
        placeholderTextPaint.setTextSize(radius);
        placeholderTextPaint.setColor(getThemeAttrColor(context, android.R.attr.textColorPrimaryInverse));

        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // The circle fits the smaller side and sits in the top-left square of that size.
        int size = w < h ? w : h;
        int cx = size / 2;
        int cy = size / 2;
        // The text baseline centres the glyph box on the full canvas height, not on the circle.
        // With a height of 100, ascent -30 and descent 10, the baseline is 50 - (-20 / 2) = 60.
        int yPos = (int) ((canvas.getHeight() / 2) - ((placeholderTextPaint.descent() + placeholderTextPaint.ascent()) / 2)) ;
        // The radius is inset by 4 pixels from the edge of the square.
        canvas.drawCircle(cx, cy, (size / 2) - 4f, paint);

        canvas.drawText(placeholderText, cx, yPos, placeholderTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // NOOP
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // NOOP
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (radius * 2);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (radius * 2);
    }

    @Override
    public int getMinimumWidth() {
        return (int) (radius * 2);
    }

    @Override
    public int getMinimumHeight() {
        return (int) (radius * 2);
    }

    private int getThemeAttrColor(Context context, int attr){
        int[] TEMP_ARRAY = {attr};
        // With a null attribute set, the lookup resolves the attribute from the context's theme;
        // if the attribute is unset, the result falls back to 0, which is transparent.
        TypedArray a = context.obtainStyledAttributes(null, TEMP_ARRAY);
        try {
            return a.getColor(0, 0);
        } finally {
            // The TypedArray is recycled in finally, so it is returned even when getColor throws.
            a.recycle();
        }
    }
}
