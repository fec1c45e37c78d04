/*
 * Draws the 27 labels of SECTIONS in equal-height slots and maps a touch's Y to a slot.
 * onTouchEvent sets mChoose, the highlighted slot (-1 for none), and calls invalidate, after which
 * onDraw paints that slot black and the rest gray.
 */
package com.evmerio.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar: "热门" (the hot section) then A to Z. Touching or sliding over an entry
 * reports it once to the OnItemClickListener.
 */
public class BladeView extends View {
	private static final String[] SECTIONS = { "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnItemClickListener mListener;
	private int mChoose = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BladeView(Context context) {
		super(context);
	}

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each entry gets an equal slice of the height; for example, a height of 540 px gives
		// slots of 20 px.
		float itemheight = (float) getHeight() / SECTIONS.length;
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Uses 70% of a slot, but never more than 12sp, so neighbouring labels do not overlap.
		mPaint.setTextSize(Math.min(itemheight * 0.7f, 12 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < SECTIONS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLACK : Color.GRAY);
			// The baseline sits half of (slot + text size) below the slot top; with a 20 px slot
			// and 14 px text, entry 0 sits at 17.
			canvas.drawText(SECTIONS[i], getWidth() / 2f,
					itemheight * i + (itemheight + mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Height 540 and y 100 give 100 / 540 * 27 = 5, which is "E". A finger dragged above
			// or below the view yields an out-of-range index, which the next line clamps.
			int idx = (int) (event.getY() / getHeight() * SECTIONS.length);
			idx = Math.max(0, Math.min(SECTIONS.length - 1, idx));
			if (idx != mChoose) {
				mChoose = idx;
				if (mListener != null)
					mListener.onItemClick(SECTIONS[idx]);
				invalidate();
			}
			setBackgroundColor(0x22000000);
			break;
		// Up, cancel and any other action clear the highlight and the shaded background.
		default:
			mChoose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			invalidate();
			break;
		}
		// Returning true keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mListener = l;
	}

	public interface OnItemClickListener {
		public void onItemClick(String s);
	}
}
