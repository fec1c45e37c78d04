/*
 * Draws the items first, then lays white gradients over the areas above and below the centred row
 * and draws a grey line at each of that row's edges. It uses the same centre and pitch that
 * TosGallery uses to place children, so the frame stays aligned with the selected item.
 */
package com.evmerio.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * Picker wheel: a TosGallery with the centred (selected) row framed by two lines and the rows
 * above and below faded out.
 */
public class WheelView extends TosGallery {
	private Paint mLinePaint = new Paint();
	private GradientDrawable mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0xEEFFFFFF, 0x00FFFFFF });
	private GradientDrawable mBottomShadow = new GradientDrawable(
			GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xEEFFFFFF, 0x00FFFFFF });

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mLinePaint.setColor(0xFF999999);
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The framed band is one pitch high, centred on the inner height between the paddings.
		int half = getItemHeight() / 2;
		int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		mTopShadow.setBounds(0, 0, getWidth(), center - half);
		mTopShadow.draw(canvas);
		mBottomShadow.setBounds(0, center + half, getWidth(), getHeight());
		mBottomShadow.draw(canvas);
		canvas.drawLine(0, center - half, getWidth(), center - half, mLinePaint);
		canvas.drawLine(0, center + half, getWidth(), center + half, mLinePaint);
	}
}
