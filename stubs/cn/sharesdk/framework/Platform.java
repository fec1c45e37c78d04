/*
 * Stand-in for ShareSDK's Platform: a social platform to sign in with or share to. None of them
 * can be reached here. authorize() signs in the account that the settings name (Java system
 * properties sharesdk.<platform name>.id, .name, .token and .icon; by default one fixed account per
 * platform with no icon) and reports onComplete; share() reports onError with the reason. The
 * listener hears on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	/** What a share sends: the text and a local image file. */
	public static class ShareParams {
		public String text;
		public String imagePath;
	}

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void removeAccount() {
		db.clear();
	}

	public void authorize() {
		String id = setting("id", getName().toLowerCase() + "-10001");
		db.signIn(id, setting("name", "旅行者"), setting("token", "token-" + id), setting("icon", ""));
		final PlatformActionListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
				}
			});
		}
	}

	private String setting(String key, String def) {
		return System.getProperty("sharesdk." + getName() + "." + key, def);
	}

	public void share(ShareParams params) {
		fail(ACTION_SHARE, "cannot share to " + getName() + ": the platform cannot be reached");
	}

	private void fail(final int action, final String reason) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, action, new IllegalStateException(reason));
			}
		});
	}
}
