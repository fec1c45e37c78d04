/*
 * The pinned header is not a child view. onMeasure measures it, onLayout places it at the top and
 * calls configureHeaderView for the first visible position, and dispatchDraw paints it after the
 * rows, so it covers them. configureHeaderView is public, so it can be run again for a new
 * position and will move, fade or hide the header.
 */
package com.evmerio.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section at the top pinned over the list. The adapter
 * (a PinnedHeaderAdapter) says for a position whether the header is hidden (0), shown (1) or
 * pushed up by the next section's first row (2), and fills the header view in.
 */
public class PinnedHeaderListView extends ListView {
	private static final int GONE_STATE = 0;
	private static final int VISIBLE_STATE = 1;
	private static final int PUSHED_UP_STATE = 2;
	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (view != null)
			setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that does not implement PinnedHeaderAdapter leaves mAdapter null, so
		// configureHeaderView keeps the header hidden.
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measured with the list's own specs, because it is not a child and the list does not
		// measure it.
		if (mHeaderView != null)
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null || getCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		int height = mHeaderView.getMeasuredHeight();
		switch (mAdapter.getPinnedHeaderState(position)) {
		case GONE_STATE:
			mHeaderVisible = false;
			break;
		case VISIBLE_STATE:
			mAdapter.configurePinnedHeader(mHeaderView, position, 255);
			// The header is laid out again only when a push-up has moved it away from the top.
			if (mHeaderView.getTop() != 0)
				mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), height);
			mHeaderVisible = true;
			break;
		case PUSHED_UP_STATE:
			View first = getChildAt(0);
			int y = 0;
			int alpha = 255;
			// With a header height of 40 and a first row bottom of 30, y is -10 and alpha is 255 *
			// 30 / 40 = 191. When the row's bottom is at or below the header height, the header
			// stays at 0 with full alpha.
			if (first != null && first.getBottom() < height) {
				y = first.getBottom() - height;
				alpha = 255 * (height + y) / height;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y)
				mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), height + y);
			mHeaderVisible = true;
			break;
		}
		// Redraws, so dispatchDraw picks up the new visibility, position and alpha.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the rows so it covers them.
		if (mHeaderVisible)
			drawChild(canvas, mHeaderView, getDrawingTime());
	}

	public interface PinnedHeaderAdapter {
		public int getPinnedHeaderState(int position);

		public void configurePinnedHeader(View header, int position, int alpha);
	}
}
