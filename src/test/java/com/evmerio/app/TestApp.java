package com.evmerio.app;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: each Robolectric test gets a fresh application, so the app's singletons are cleared. */
public class TestApp {

	public static void reset() throws Exception {
		com.easemob.chat.EMChatManager.getInstance().logout(); // the last test's chat session ends and stops polling
		restart();
	}

	/** The app's process ends and starts again: its singletons are cleared, what it stored is kept. */
	public static void restart() throws Exception {
		clear("com.evmerio.DBHelper.ExecSql", "instance");
		clear("com.evmerio.DBHelper.DBHelper", "instance");
		clear("com.evmerio.DBHelper.UserDao", "instance");
		clear("com.evmerio.APIHelper.TravelsAPI", "instance");
		clear("com.evmerio.APIHelper.TravelImagesAPI", "instance");
		clear("com.evmerio.DBHelper.InviteMessgeDao", "instance");
		clear("com.evmerio.APIHelper.TaskAPI", "instance");
		clear("com.evmerio.APIHelper.AdsHelper", "instance");
		clear("com.evmerio.APIHelper.LocationManager", "instance");
		clear("com.evmerio.Models.UserModel", "model");
		com.evmerio.Widgets.BottomMenu.DEFAULT_SELECTED = 0;
		Field poll = com.easemob.chat.EMGroupManager.class.getDeclaredField("connection");
		poll.setAccessible(true);
		poll.set(com.easemob.chat.EMGroupManager.getInstance(), null); // the ended process's chat connection stops
		clear("com.easemob.chat.EMChatManager", "instance");
		clear("com.easemob.chat.EMGroupManager", "instance");
		clear("com.easemob.chat.EMContactManager", "instance");
	}

	private static void clear(String cls, String field) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Logs in through LoginActivity as a user would (no cls: nothing opens after it) and returns the stored user. */
	public static com.evmerio.Models.UserModel login(String name, String password) throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.edit_name)).setText(name);
		((android.widget.EditText) login.findViewById(R.id.edit_pwd)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		com.evmerio.DBHelper.ExecSql db = com.evmerio.DBHelper.ExecSql.getExecSql(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 50 && db.getUserInfo() == null; i++) {
			StartApp.run(100);
		}
		return db.getUserInfo();
	}

	/** The next activity the app asked to start, built and shown as Android would; null if none. */
	public static Activity next() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The class name of the next activity the app asked to start, without starting it; null if none. */
	public static String nextName() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}
