package com.evmerio.Utils;

import android.util.SparseArray;
import android.view.View;

/**
 * findViewById with a cache kept in the parent view's tag, for list rows that are reused. A view
 * whose tag already holds something else is searched without caching.
 */
public class ViewHolder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		Object tag = view.getTag();
		if (tag != null && !(tag instanceof SparseArray))
			return (T) view.findViewById(id);
		SparseArray<View> cache = (SparseArray<View>) tag;
		if (cache == null) {
			cache = new SparseArray<View>();
			view.setTag(cache);
		}
		View child = cache.get(id);
		if (child == null) {
			child = view.findViewById(id);
			cache.put(id, child);
		}
		return (T) child;
	}
}
