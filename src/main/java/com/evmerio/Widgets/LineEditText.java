/*
 * Draws the rules first in onDraw and then lets EditText draw over them, so the text sits on top
 * of the lines.
 */
package com.evmerio.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText ruled like a notepad: a line under every text line, down to the bottom of the box.
 */
public class LineEditText extends EditText {
	private Rect mRect = new Rect();
	private Paint mPaint = new Paint();

	public LineEditText(Context context) {
		super(context);
		init();
	}

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0x40000000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineheight = getLineHeight();
		if (lineheight > 0) {
			// Returns the first line's baseline and fills mRect with its bounds, whose left and
			// right limit each rule.
			int baseline = getLineBounds(0, mRect);
			// Uses the number of text lines, or enough lines to reach the visible bottom,
			// whichever is larger. For example, height 300, scrollY 0, baseline 40 and line height
			// 50 give 260 / 50 + 1 = 6.
			int count = Math.max(getLineCount(), (getHeight() + getScrollY() - baseline) / lineheight + 1);
			for (int i = 0; i < count; i++) {
				// Each rule lies 2 px below its line's baseline.
				float y = baseline + i * lineheight + 2;
				canvas.drawLine(mRect.left, y, mRect.right, y, mPaint);
			}
		}
		super.onDraw(canvas);
	}
}
