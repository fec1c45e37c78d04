package com.evmerio.Widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Holds a centre view over a left menu (and a right view that is attached but kept hidden).
 * Opening the left menu slides the centre view to the right; a tap on the uncovered part of the
 * centre, or showCenterView(), slides it back. A swipe from the left edge also opens the menu.
 * The views are attached at once, so fragments can be placed into them right after.
 */
public class SlidingMenu extends RelativeLayout {
	private static final int DURATION = 250;
	private View mLeftView;
	private View mCenterView;
	private int mMenuWidth;
	private boolean mLeftShown;
	private boolean mClosing;
	private float mDownX, mDownY;
	private int mTouchSlop;
	private int mEdge;

	public SlidingMenu(Context context) {
		super(context);
		init(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mEdge = (int) (20 * getResources().getDisplayMetrics().density);
		mMenuWidth = getResources().getDisplayMetrics().widthPixels * 3 / 4;
	}

	public void setLeftView(View view) {
		mLeftView = view;
		view.setVisibility(View.INVISIBLE);
		addView(view, 0, new LayoutParams(mMenuWidth, LayoutParams.MATCH_PARENT));
	}

	public void setRightView(View view) {
		LayoutParams lp = new LayoutParams(mMenuWidth, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		view.setVisibility(View.GONE);
		addView(view, 0, lp);
	}

	public void setCenterView(View view) {
		mCenterView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Opens the left menu, or closes it when it is already open.
	 */
	public void showLeftView() {
		if (mLeftView == null || mCenterView == null)
			return;
		if (mLeftShown) {
			showCenterView();
			return;
		}
		mLeftShown = true;
		mLeftView.setVisibility(View.VISIBLE);
		slideTo(mMenuWidth);
	}

	/**
	 * Closes the left menu.
	 */
	public void showCenterView() {
		if (!mLeftShown)
			return;
		mLeftShown = false;
		slideTo(0);
	}

	private void slideTo(float x) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(mCenterView, "translationX", x);
		anim.setDuration(DURATION);
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mLeftShown)
					mLeftView.setVisibility(View.INVISIBLE);
			}
		});
		anim.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the menu is open, a touch on the uncovered centre closes it and reaches nothing else.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mClosing = mLeftShown && ev.getX() >= mMenuWidth;
		if (mClosing) {
			if (ev.getAction() == MotionEvent.ACTION_UP)
				showCenterView();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return edgeSwipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		edgeSwipe(ev);
		return mLeftView != null;
	}

	private boolean edgeSwipe(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mLeftShown && mDownX < mEdge && dx > mTouchSlop
					&& dx > Math.abs(ev.getY() - mDownY)) {
				showLeftView();
				return true;
			}
			break;
		}
		return false;
	}
}
