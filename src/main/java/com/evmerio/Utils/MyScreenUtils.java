package com.evmerio.Utils;

import android.content.Context;

/** The screen width, read once at start by getScreen. */
public class MyScreenUtils {
	public static int widthPixels;

	public static void getScreen(Context context) {
		widthPixels = context.getResources().getDisplayMetrics().widthPixels;
	}
}
