/*
 * Stand-in for the Umeng push SDK's UmengRegistrar: the device's push token, made by
 * PushAgent.enable() and kept in the app's preferences ("" until then).
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		return PushAgent.preferences(context).getString(PushAgent.KEY_TOKEN, "");
	}
}
