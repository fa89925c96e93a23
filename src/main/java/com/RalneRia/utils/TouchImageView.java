/*
 * Keeps its own Matrix for the image. The first touch copies the placement that FIT_CENTER
 * produced and switches to MATRIX scaling. After that, pinches post scales around the gesture's
 * focus point and single-finger moves post translations. The matrix is applied again after every
 * event. zoom records the total scale relative to the fitted image, which is how the pinch stays
 * within its limits.
 */
package com.RalneRia.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch, from the fitted size up to four times it, and pans with a
 * one-finger drag.
 */
public class TouchImageView extends ImageView {
    /**
     * Upper limit on zoom, relative to the fitted size.
     */
    private static final float MAX_ZOOM = 4f;
    private final Matrix imageMatrix = new Matrix();
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private boolean dragging;
    /**
     * The product of all applied scale factors; 1 is the fitted size.
     */
    private float zoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the factor so that zoom stays between 1 and MAX_ZOOM. At zoom 3, a pinch
                // factor of 2 is cut to 4/3, giving zoom 4. At zoom 1.2, a factor of 0.5 becomes
                // 1/1.2, giving zoom 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first touch takes over the fitted placement, so zoom and pan start from what is shown.
        if (getScaleType() != ScaleType.MATRIX) {
            imageMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // The detector sees every event first, so isInProgress is current when the MOVE case below
        // checks it.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    // Shifts the image by the finger's movement since the previous event.
                    imageMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                }
                last.set(event.getX(), event.getY());
                // After a pinch ends with one finger left, the first MOVE only resets last and
                // re-enables dragging. Without that, the image would jump by the distance between
                // the two fingers.
                dragging = event.getPointerCount() == 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A finger coming or going moves the tracked pointer, so dragging pauses until a
                // MOVE with one finger.
                dragging = false;
                break;
        }
        setImageMatrix(imageMatrix);
        // Returns true so that the view receives the rest of each gesture.
        return true;
    }
}
