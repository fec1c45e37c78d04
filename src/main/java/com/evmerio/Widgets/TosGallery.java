/*
 * Lays out one child per adapter item, stacked vertically at a fixed pitch, and shifts them all by
 * a single scroll offset so that one item sits at the vertical centre. A drag moves the offset
 * directly. On release a Scroller either flings or eases the offset, and a posted runnable
 * advances it frame by frame. A fling always ends in a settle onto the nearest item, and then
 * finishScroll fixes the selection and notifies the listeners. With scroll cycle on, distances
 * wrap modulo the total height so the list loops; otherwise the offset is clamped between the
 * first and last item.
 */
package com.evmerio.Widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

/**
 * Vertical gallery: one view per adapter item, stacked, with the selected item centred. The user
 * drags or flings it; it always comes to rest with an item centred, which becomes the selection.
 * With scroll cycle on, the items wrap around. A new or changed list starts at its first item.
 */
public class TosGallery extends TosAdapterView<SpinnerAdapter> {
	/**
	 * Used only when measuring: the height is five pitches plus padding, so two items show above
	 * the centred one and two below it.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int FRAME = 16;
	/**
	 * States of the scroll machine; when the Scroller stops, the runnable reads FLING or SETTLE to
	 * choose what happens next.
	 */
	private static final int IDLE = 0, DRAG = 1, FLING = 2, SETTLE = 3;
	private SpinnerAdapter mAdapter;
	private boolean mScrollCycle;
	/** Scroll offset in pixels: item i is centred when it equals i * mItemHeight. */
	private int mScrollPos;
	/**
	 * The pitch between item centres, taken in onMeasure from the first child or a 40dp fallback;
	 * it stays zero until the first measure, which setSelection and onTouchEvent check.
	 */
	private int mItemHeight;
	/**
	 * Holds a position chosen before layout; onLayout turns it into mScrollPos and clears it.
	 */
	private int mPendingSelection = INVALID_POSITION;
	private int mMode = IDLE;
	/**
	 * Set when a touch gesture ends, so finishScroll fires onEndFling only for scrolls the user
	 * started and not for setSelection.
	 */
	private boolean mByTouch;
	/**
	 * Moved by the whole-pixel step actually applied, so the fractional rest of a move is carried
	 * into the next event instead of being lost.
	 */
	private float mLastY;
	private Scroller mScroller;
	private VelocityTracker mVelocity;
	private int mMinFling, mMaxFling;
	private OnEndFlingListener mOnEndFlingListener;

	/**
	 * Any data change rebuilds every child from the adapter and resets the selection to the first
	 * item.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reload();
		}

		@Override
		public void onInvalidated() {
			reload();
		}
	};

	/**
	 * Reports the selection only once the list is at rest: while the Scroller runs this reposts
	 * itself, after a fling it hands over to settle(), and after a settle it calls finishScroll().
	 */
	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollToPos(mScroller.getCurrY());
				postDelayed(this, FRAME);
			} else if (mMode == FLING) {
				settle();
			} else if (mMode == SETTLE) {
				finishScroll();
			}
		}
	};

	public TosGallery(Context context) {
		super(context);
		init(context);
	}

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Unregisters from the old adapter first, so that adapter's later changes no longer reload
		// this view.
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(mObserver);
		reload();
	}

	public void setScrollCycle(boolean scrollCycle) {
		mScrollCycle = scrollCycle;
		requestLayout();
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		mOnEndFlingListener = listener;
	}

	protected int getItemHeight() {
		return mItemHeight;
	}

	/**
	 * Creates one child per item with no recycling, so getChildCount stands for the item count
	 * everywhere else in this class.
	 */
	private void reload() {
		// Cancels any running animation, which would otherwise end in finishScroll on the new
		// children.
		stop();
		removeAllViews();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			addView(mAdapter.getView(i, null, this));
		}
		mScrollPos = 0;
		mPendingSelection = INVALID_POSITION;
		mSelectedPosition = count > 0 ? 0 : INVALID_POSITION;
		requestLayout();
		invalidate();
	}

	/**
	 * Centres the item at position; reports it to the OnItemSelectedListener once it is there.
	 */
	public void setSelection(int position, boolean animate) {
		// A position out of range, which includes every position while the list is empty, is
		// ignored and the selection is unchanged.
		if (position < 0 || position >= getChildCount())
			return;
		stop();
		mByTouch = false;
		// Unlike the other branches, this one reports the selection to the listener at once
		// instead of waiting for finishScroll.
		if (mItemHeight == 0 || getHeight() == 0) {
			// Not laid out yet: select now, place it at the first layout.
			mPendingSelection = position;
			mSelectedPosition = position;
			fireOnSelected(getChildAt(position));
		} else if (animate) {
			// Folds an offset that has run whole rounds past the ends back into range, so the
			// animation takes the short path. For example, with 4 items of 50px, -125 wraps to 75,
			// and moving to position 3 scrolls +75 instead of +275.
			if (mScrollCycle)
				mScrollPos = wrap(mScrollPos, getChildCount() * mItemHeight);
			mMode = SETTLE;
			mScroller.startScroll(0, mScrollPos, 0, position * mItemHeight - mScrollPos, 300);
			post(mScrollRunnable);
		} else {
			mScrollPos = position * mItemHeight;
			finishScroll();
		}
	}

	private void stop() {
		removeCallbacks(mScrollRunnable);
		mScroller.forceFinished(true);
		mMode = IDLE;
	}

	/**
	 * A modulo that stays within 0..total-1 for negative values too: wrap(-30, 200) gives 170
	 * where -30 % 200 gives -30. total must be non-zero.
	 */
	private static int wrap(int value, int total) {
		return ((value % total) + total) % total;
	}

	private void scrollToPos(int pos) {
		// Without cycling, the offset stops at the first item (0) and at the last
		// ((count-1)*pitch), so a drag past either end goes no further.
		if (!mScrollCycle)
			pos = Math.max(0, Math.min(pos, (getChildCount() - 1) * mItemHeight));
		mScrollPos = pos;
		positionChildren();
	}

	private void settle() {
		// Rounds to the nearest item boundary: with a 50px pitch, an offset of 124 gives 2.48,
		// which rounds to a target of 100, while 126 gives 150.
		int target = Math.round((float) mScrollPos / mItemHeight) * mItemHeight;
		if (!mScrollCycle)
			target = Math.max(0, Math.min(target, (getChildCount() - 1) * mItemHeight));
		mMode = SETTLE;
		mScroller.startScroll(0, mScrollPos, 0, target - mScrollPos, 200);
		// Drops any queued frame before posting, so only one animation loop runs at a time.
		removeCallbacks(mScrollRunnable);
		post(mScrollRunnable);
	}

	private void finishScroll() {
		mMode = IDLE;
		int count = getChildCount();
		// In cycle mode the index is folded into 0..count-1, so -1 becomes count-1; otherwise it
		// is clamped. The offset is then snapped back to that item, so later wraps start from a
		// value in range.
		int index = Math.round((float) mScrollPos / mItemHeight);
		index = mScrollCycle ? wrap(index, count) : Math.max(0, Math.min(index, count - 1));
		mScrollPos = index * mItemHeight;
		positionChildren();
		mSelectedPosition = index;
		fireOnSelected(getChildAt(index));
		if (mByTouch) {
			mByTouch = false;
			if (mOnEndFlingListener != null)
				mOnEndFlingListener.onEndFling(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The items are only shown, never tapped: every gesture scrolls the gallery.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no items or no measured pitch there is nothing to scroll, so the gesture is
		// declined.
		if (getChildCount() == 0 || mItemHeight == 0)
			return false;
		if (mVelocity == null)
			mVelocity = VelocityTracker.obtain();
		mVelocity.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stop();
			mMode = DRAG;
			mLastY = ev.getY();
			// Stops ancestors from taking over the vertical gesture while the wheel is held.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up gives a positive dy, which raises the offset and moves the items
			// up with it.
			int dy = (int) (mLastY - ev.getY());
			mLastY -= dy;
			scrollToPos(mScrollPos + dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is treated like a release, so the list still comes to rest on an item.
			mVelocity.computeCurrentVelocity(1000, mMaxFling);
			int vy = (int) mVelocity.getYVelocity();
			mVelocity.recycle();
			mVelocity = null;
			mByTouch = true;
			if (Math.abs(vy) > mMinFling) {
				mMode = FLING;
				// In cycle mode the bounds are ±MAX_VALUE/2, which in practice do not limit the
				// fling, and positionChildren wraps whatever offset results.
				int max = mScrollCycle ? Integer.MAX_VALUE / 2 : (getChildCount() - 1) * mItemHeight;
				// The velocity is negated because an upward swipe has a negative y velocity but
				// must increase the offset.
				mScroller.fling(0, mScrollPos, 0, -vy, 0, 0, mScrollCycle ? -max : 0, max);
				post(mScrollRunnable);
			} else {
				settle();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScrollRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with unlimited height; only the first child's height sets the
		// pitch, so all items should share one height.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = 0;
		mItemHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, unspecified);
			width = Math.max(width, child.getMeasuredWidth());
			if (i == 0)
				mItemHeight = child.getMeasuredHeight();
		}
		if (mItemHeight <= 0)
			mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		int padw = getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width + padw, widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
						heightMeasureSpec));
		// Items that match the parent's width get the gallery's inner width.
		int inner = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - padw, MeasureSpec.EXACTLY);
		// This second pass needs this view's own measured width, so it runs after
		// setMeasuredDimension: match-parent children are measured again to the exact inner width,
		// keeping their earlier height.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams().width == LayoutParams.MATCH_PARENT)
				child.measure(inner, MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(),
						MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Applies a selection made before layout, now that mItemHeight is known; the bound check
		// drops it if the list has shrunk since.
		if (mPendingSelection != INVALID_POSITION && mPendingSelection < getChildCount()) {
			mScrollPos = mPendingSelection * mItemHeight;
			mPendingSelection = INVALID_POSITION;
		}
		positionChildren();
	}

	/**
	 * Places each child so that its centre sits at the centre line plus its distance from the
	 * offset. For example, with a pitch of 50 and an offset of 100, child 2 is centred and child 3
	 * sits 50px below it.
	 */
	private void positionChildren() {
		int count = getChildCount();
		int total = count * mItemHeight;
		int inner = getWidth() - getPaddingLeft() - getPaddingRight();
		int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int offset = i * mItemHeight - mScrollPos;
			// Wraps each distance into -total/2..total/2 so each child appears on the nearer side.
			// With 4 items of 50px and item 3 centred, child 0 has a raw distance of -150, which
			// becomes 50, so it shows just below the last item.
			if (mScrollCycle && total > 0) {
				offset = wrap(offset, total);
				if (offset > total / 2)
					offset -= total;
			}
			int top = center - mItemHeight / 2 + offset;
			int left = getPaddingLeft() + (inner - child.getMeasuredWidth()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		invalidate();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}
	}

	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}
}
