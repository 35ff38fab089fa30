/*
 * Extends CircularImageView and draws the current image as a circle inside a border ring, with a
 * tint-coloured disc painted over it. It relies on fields inherited from its parent: image,
 * canvasSize, borderWidth, paint and paintBorder.
 */
package com.solvoto.devel.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.solvoto.devel.R;

public class TintedCircularImageView extends CircularImageView {

    public TintedCircularImageView(Context context) {
        this(context, null);
    }

    public TintedCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintedCircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The drawable is turned into a bitmap on every draw; if there is no bitmap, nothing is
        // drawn at all.
        image = drawableToBitmap(getDrawable());
        if (image != null) {
            // The bitmap is scaled to a square of canvasSize without filtering, and the clamped
            // shader fills the circle with it.
            Bitmap roundBitmap = Bitmap.createScaledBitmap(image, canvasSize, canvasSize, false);
            BitmapShader shader = new BitmapShader(roundBitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            Paint p = new Paint();
            // Paint p has no shader, so the SRC_IN filter turns its default opaque colour into the
            // tint colour. How much of the image shows through depends on that colour's alpha.
            p.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.image_tint), PorterDuff.Mode.SRC_IN));

            // With canvasSize 100 and borderWidth 5, circleCenter is 45, so the centre falls at
            // 50, the border circle has radius 46, and the image and tint circles have radius 41.
            int circleCenter = (canvasSize - (borderWidth * 2)) / 2;
            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, ((canvasSize - (borderWidth * 2)) / 2) + borderWidth - 4.0f, paintBorder);
            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, ((canvasSize - (borderWidth * 2)) / 2) - 4.0f, paint);
            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, ((canvasSize - (borderWidth * 2)) / 2) - 4.0f, p);

        }
    }
}
