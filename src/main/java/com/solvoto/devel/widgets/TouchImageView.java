package com.solvoto.devel.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image view that zooms with a pinch, from 1x up to 4x, around the point between the fingers.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                // Moving the pivot under the current scale would shift the image: the translation takes the shift back.
                setTranslationX(getTranslationX() + (getScaleX() - 1f) * (detector.getFocusX() - getPivotX()));
                setTranslationY(getTranslationY() + (getScaleY() - 1f) * (detector.getFocusY() - getPivotY()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                // Zooming out keeps the image over the whole view, back in place at 1x.
                setTranslationX(Math.max((1f - scale) * (getWidth() - getPivotX()), Math.min(getTranslationX(), (scale - 1f) * getPivotX())));
                setTranslationY(Math.max((1f - scale) * (getHeight() - getPivotY()), Math.min(getTranslationY(), (scale - 1f) * getPivotY())));
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
