/*
 * Callback contract: implementers build their view from the supplied Android Context.
 */
package com.evmerio.Interface;

import android.content.Context;

public interface CreateView {
	public abstract void onCreateView(Context context);
}
