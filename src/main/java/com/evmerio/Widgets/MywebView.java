package com.evmerio.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView (a map page) that keeps its touches: while a finger is on it, a parent pager or
 * scroll view does not take the gesture over.
 */
public class MywebView extends WebView {

	public MywebView(Context context) {
		super(context);
	}

	public MywebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(ev);
	}
}
