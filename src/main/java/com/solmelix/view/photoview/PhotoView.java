/*
 * ImageView that zooms its image with two-finger pinches, keeping one matrix that gathers the
 * scale of each gesture.
 */
package com.solmelix.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 双指缩放的ImageView
 */
public class PhotoView extends ImageView {

	/**
	 * Each pinch step multiplies into this matrix, so zoom accumulates across gestures.
	 */
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector detector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type is required for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Scales around the pinch focus; steps compound, e.g. two steps of 1.1 give 1.21,
				// and no minimum or maximum is applied.
				matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				// Pushes the changed matrix to the view so it redraws.
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		// Claiming every event keeps the rest of each gesture coming, and ImageView's own touch
		// handling is not run.
		return true;
	}
}
