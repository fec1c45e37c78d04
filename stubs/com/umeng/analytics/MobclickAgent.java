/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent. No analytics service can be reached: each
 * screen's visit (resume to pause) is only written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static String page;
	private static long resumedAt;

	public static synchronized void onResume(Context context) {
		page = context.getClass().getName();
		resumedAt = SystemClock.elapsedRealtime();
	}

	public static synchronized void onPause(Context context) {
		if (context.getClass().getName().equals(page)) {
			Log.d(TAG, page + " shown for " + (SystemClock.elapsedRealtime() - resumedAt) + " ms");
		}
		page = null;
	}
}
