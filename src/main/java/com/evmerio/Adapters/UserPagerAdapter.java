/*
 * Adds nothing to MyViewPagerAdapter: it passes the fragment manager and fragment list to it
 * unchanged.
 */
package com.evmerio.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * 用户中心的 Fragment 页适配器（与 MyViewPagerAdapter 相同）。
 */
public class UserPagerAdapter extends MyViewPagerAdapter {
	public UserPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
