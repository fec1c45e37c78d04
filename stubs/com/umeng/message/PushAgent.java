/*
 * Stand-in for the Umeng push SDK's PushAgent. No push service can be reached: enable() makes
 * this device's token (a random id kept in the app's preferences) and aliases are kept in those
 * preferences too. Nothing is ever pushed.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.message.proguard.C;

import org.json.JSONException;

import java.util.UUID;

public class PushAgent {
	private static final String TAG = "PushAgent";
	static final String KEY_TOKEN = "device_token";
	private static final String KEY_ENABLED = "enabled";
	private static final String ALIAS = "alias:";

	private static PushAgent instance;

	private Context context;
	private boolean debugMode;

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null) {
			instance = new PushAgent(app);
		}
		instance.context = app;
		return instance;
	}

	static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	public void onAppStart() {
		log("app started, push " + (preferences(context).getBoolean(KEY_ENABLED, false) ? "enabled" : "disabled"));
	}

	public synchronized void enable() {
		SharedPreferences prefs = preferences(context);
		SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_ENABLED, true);
		if (prefs.getString(KEY_TOKEN, "").length() == 0) {
			editor.putString(KEY_TOKEN, UUID.randomUUID().toString().replace("-", ""));
		}
		editor.commit();
		log("enabled");
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/** Binds the alias of the given type to this device; both must be non-empty. */
	public synchronized void addAlias(String alias, String type) throws C.e, JSONException {
		check(alias, type);
		preferences(context).edit().putString(ALIAS + type, alias).commit();
		log("alias " + type + "=" + alias);
	}

	public synchronized void removeAlias(String alias, String type) throws C.e, JSONException {
		check(alias, type);
		SharedPreferences prefs = preferences(context);
		if (alias.equals(prefs.getString(ALIAS + type, null))) {
			prefs.edit().remove(ALIAS + type).commit();
		}
	}

	private void check(String alias, String type) throws C.e {
		if (alias == null || alias.length() == 0 || type == null || type.length() == 0) {
			throw new C.e("alias and type must not be empty");
		}
	}

	private void log(String message) {
		if (debugMode) {
			Log.d(TAG, message);
		}
	}
}
