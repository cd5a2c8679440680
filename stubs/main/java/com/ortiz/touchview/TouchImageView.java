// Stand-in for com.ortiz.touchview.TouchImageView (not served by any registry here): an image view that
// pinch-zooms its picture (1x to 4x) through the image matrix.
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector detector;
    /** The scale type to go back to when a new picture arrives; null while not zoomed. */
    private ScaleType unzoomed;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                Drawable picture = getDrawable();
                if (picture == null || picture.getIntrinsicWidth() <= 0 || picture.getIntrinsicHeight() <= 0) {
                    return false;
                }
                float[] values = new float[9];
                zoom.getValues(values);
                float scale = values[Matrix.MSCALE_X];
                float target = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                if (target == 1f) {
                    zoom.reset();
                } else {
                    zoom.postScale(target / scale, target / scale, d.getFocusX(), d.getFocusY());
                }
                Matrix m = new Matrix();
                m.setRectToRect(new RectF(0, 0, picture.getIntrinsicWidth(), picture.getIntrinsicHeight()),
                        new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
                m.postConcat(zoom);
                if (unzoomed == null) {
                    unzoomed = getScaleType();
                }
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(m);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (unzoomed != null) {
            zoom.reset();
            setScaleType(unzoomed);
            unzoomed = null;
        }
    }

    /**
     * Only pinch gestures reach the detector here, so one-finger drags and double taps do nothing.
     * The library's TouchImageView also pans a zoomed picture and zooms on a double tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
