package com.evmerio.Utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands results from worker threads to the main thread: onHandler may be called from any thread,
 * and the listener receives the Message on the main thread.
 */
public class HandlerHelper {
	private volatile HandlerListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			HandlerListener current = listener;
			if (current != null)
				current.senMessage(msg);
			return true;
		}
	});

	public void setHandlerListener(HandlerListener listener) {
		this.listener = listener;
	}

	/** Sends obj as msg.obj with code what. */
	public void onHandler(Object obj, int what) {
		handler.obtainMessage(what, obj).sendToTarget();
	}

	public interface HandlerListener {
		void senMessage(Message msg);
	}
}
