package com.evmerio.Widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * Sliding panel made of two children from XML: the handle (the clickable child, e.g. a Button)
 * and the content (the other one). Tapping the handle opens or closes the content. Content placed
 * before the handle slides out towards the top (or left, when horizontal), content after it
 * towards the bottom (or right). The panel starts closed.
 */
public class Panel extends LinearLayout {
	private static final int DURATION = 400;
	private View mHandle;
	private View mContent;
	private boolean mContentFirst;
	private boolean mOpen;
	private Interpolator mInterpolator;
	private OnPanelListener mListener;
	private ObjectAnimator mAnimator;

	public Panel(Context context) {
		super(context);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (mHandle == null && child.isClickable()) {
				mHandle = child;
			} else if (mContent == null) {
				mContent = child;
				mContentFirst = mHandle == null;
			}
		}
		if (mHandle != null) {
			mHandle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setOpen(!mOpen, true);
				}
			});
		}
		if (mContent != null)
			mContent.setVisibility(GONE);
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void setOpen(boolean open, boolean animate) {
		if (mContent == null || open == mOpen)
			return;
		mOpen = open;
		removeCallbacks(mSlide);
		if (mAnimator != null) {
			mAnimator.removeAllListeners();
			mAnimator.cancel();
			mAnimator = null;
		}
		if (open)
			mContent.setVisibility(VISIBLE);
		if (!animate) {
			finish();
			return;
		}
		// Slides once the opened content has been laid out and has its size.
		removeCallbacks(mSlide);
		post(mSlide);
	}

	private Runnable mSlide = new Runnable() {
		@Override
		public void run() {
			slide();
		}
	};

	private void slide() {
		boolean vertical = getOrientation() == VERTICAL;
		float size = vertical ? mContent.getHeight() : mContent.getWidth();
		float hidden = mContentFirst ? -size : size;
		mAnimator = ObjectAnimator.ofFloat(mContent, vertical ? "translationY" : "translationX",
				mOpen ? hidden : 0, mOpen ? 0 : hidden);
		mAnimator.setDuration(DURATION);
		if (mInterpolator != null)
			mAnimator.setInterpolator(mInterpolator);
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mAnimator = null;
				finish();
			}
		});
		mAnimator.start();
	}

	private void finish() {
		mContent.setTranslationX(0);
		mContent.setTranslationY(0);
		if (!mOpen)
			mContent.setVisibility(GONE);
		if (mListener != null) {
			if (mOpen)
				mListener.onPanelOpened(this);
			else
				mListener.onPanelClosed(this);
		}
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public void setOnPanelListener(OnPanelListener l) {
		mListener = l;
	}

	public interface OnPanelListener {
		public void onPanelClosed(Panel panel);

		public void onPanelOpened(Panel panel);
	}
}
