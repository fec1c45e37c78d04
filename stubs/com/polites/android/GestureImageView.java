/*
 * Stand-in for the GestureImageView library's view: an ImageView whose picture can be zoomed by
 * pinching (1x to 4x), moved by dragging when zoomed, and reset by a double tap.
 */
package com.polites.android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
	private static final float MAX_SCALE = 4f;

	private float scale = 1f;
	private float dx, dy;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				clampOffset();
				invalidate();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				dx -= distanceX;
				dy -= distanceY;
				clampOffset();
				invalidate();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				scale = 1f;
				dx = dy = 0;
				invalidate();
				return true;
			}
		});
	}

	/** The zoomed picture may move only as far as it stays over the view. */
	private void clampOffset() {
		float maxX = getWidth() * (scale - 1) / 2;
		float maxY = getHeight() * (scale - 1) / 2;
		dx = Math.max(-maxX, Math.min(maxX, dx));
		dy = Math.max(-maxY, Math.min(maxY, dy));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		if (scale > 1f && getParent() != null) {
			// While zoomed, the drags move the picture rather than a pager around it.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(dx, dy);
		canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
