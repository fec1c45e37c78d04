/*
 * Stand-in for ShareSDK's Platform: a social platform to sign in with or share to. None of them
 * can be reached here: authorize() and share() report onError to the listener (on the main
 * thread), with the reason.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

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
		fail(ACTION_AUTHORIZING, "cannot sign in with " + getName() + ": the platform cannot be reached");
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
