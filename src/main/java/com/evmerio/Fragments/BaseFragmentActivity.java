/*
 * A FragmentActivity base whose onCreate only calls the platform's; it declares a protected
 * context field that nothing here sets.
 */
package com.evmerio.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
