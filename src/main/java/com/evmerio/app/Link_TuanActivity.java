/*
 * Runs only the base activity's setup and sets no layout of its own.
 */
package com.evmerio.app;

import android.os.Bundle;

public class Link_TuanActivity  extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
