package com.evmerio.Utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registry of the app's open screens (not an Activity itself), so that leaving the app can close
 * them all. Only weak references are held, so a destroyed screen is not kept alive.
 */
public class MessageActivity {
	private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static synchronized void addActivity(Activity activity) {
		if (activity == null)
			return;
		Iterator<WeakReference<Activity>> it = activities.iterator();
		while (it.hasNext()) {
			Activity registered = it.next().get();
			if (registered == null)
				it.remove();
			else if (registered == activity)
				return;
		}
		activities.add(new WeakReference<Activity>(activity));
	}

	/** Finishes every registered screen still alive, and context if it is a screen. */
	public static synchronized void exitClient(Context context) {
		for (WeakReference<Activity> ref : activities) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing())
				activity.finish();
		}
		activities.clear();
		if (context instanceof Activity && !((Activity) context).isFinishing())
			((Activity) context).finish();
	}
}
