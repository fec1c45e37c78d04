package com.evmerio.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Bottom navigation bar. Its items are the child views placed in XML, each with an integer
 * android:tag; the one whose tag equals DEFAULT_SELECTED is shown selected.
 */
public class BottomMenu extends LinearLayout {
	/** Tag of the highlighted item, shared by all screens; -1 highlights none. */
	public static int DEFAULT_SELECTED = 0;

	public BottomMenu(Context context) {
		super(context);
	}

	public BottomMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildAt(i);
			item.setSelected(item.getTag() != null
					&& item.getTag().toString().equals(String.valueOf(DEFAULT_SELECTED)));
		}
	}
}
