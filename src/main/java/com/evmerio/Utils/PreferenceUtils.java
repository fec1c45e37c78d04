/*
 * Each getter reads one boolean key from a private preferences file and gives true when the key
 * was never written. Each setter writes its key with commit, so the value is stored before the
 * call returns.
 */
package com.evmerio.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's message settings (notification, sound, vibration), all on by default. */
public class PreferenceUtils {
	private static final String NAME = "evmerio_settings";
	private static final String NOTIFICATION = "setting_msg_notification";
	private static final String SOUND = "setting_msg_sound";
	private static final String VIBRATE = "setting_msg_vibrate";
	private final SharedPreferences preferences;

	private PreferenceUtils(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** A view of the context's preferences (the platform keeps them cached). */
	public static PreferenceUtils getInstance(Context context) {
		// A new wrapper per call only holds the SharedPreferences, and every wrapper built from
		// the same context reads and writes the same file.
		return new PreferenceUtils(context);
	}

	public boolean getSettingMsgNotification() {
		return preferences.getBoolean(NOTIFICATION, true);
	}

	public void setSettingMsgNotification(boolean on) {
		// commit blocks until the write finishes, so calling a setter on the main thread does disk
		// I/O there.
		preferences.edit().putBoolean(NOTIFICATION, on).commit();
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean(SOUND, true);
	}

	public void setSettingMsgSound(boolean on) {
		preferences.edit().putBoolean(SOUND, on).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean(VIBRATE, true);
	}

	public void setSettingMsgVibrate(boolean on) {
		preferences.edit().putBoolean(VIBRATE, on).commit();
	}
}
