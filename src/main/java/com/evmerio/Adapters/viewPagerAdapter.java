/*
 * Pages through a fixed list of ready-made Views. A view is added to the pager when it is asked
 * for and removed when the pager destroys that page, and each view serves as its own page key.
 */
package com.evmerio.Adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 适配器：每页就是列表里的一个 View。
 */
public class viewPagerAdapter extends PagerAdapter {
	private List<View> mListViews;

	public viewPagerAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// A View can have only one parent; without detaching it first, addView would throw if the
		// view were still attached somewhere else.
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		container.addView(view, 0);
		return view;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
