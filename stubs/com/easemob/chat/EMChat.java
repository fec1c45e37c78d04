/*
 * Stand-in for the EaseMob SDK's EMChat: init hands the app's Context to the chat stand-in, which
 * keeps its session in the app's SharedPreferences from then on and resumes a stored one.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static EMChat instance;

	public static synchronized EMChat getInstance() {
		if (instance == null) {
			instance = new EMChat();
		}
		return instance;
	}

	public void init(Context context) {
		EMChatManager.getInstance().init(context.getApplicationContext());
	}
}
