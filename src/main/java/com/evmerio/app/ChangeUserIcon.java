/*
 * Activity that only runs the base setup and sets no layout.
 */
package com.evmerio.app;

import android.os.Bundle;

public class ChangeUserIcon extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
}
