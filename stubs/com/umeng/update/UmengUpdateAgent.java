/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent. No update service can be reached, so a
 * check (only on Wi-Fi when so set) never finds an update; it is only written to the log.
 */
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";
	private static boolean updateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			Log.d(TAG, "no network: update check skipped");
		} else if (updateOnlyWifi && network.getType() != ConnectivityManager.TYPE_WIFI) {
			Log.d(TAG, "not on Wi-Fi: update check skipped");
		} else {
			Log.d(TAG, "no update service can be reached: no update");
		}
	}
}
