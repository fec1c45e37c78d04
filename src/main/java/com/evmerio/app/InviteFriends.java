/*
 * Shows the invite layout with the base title bar; top-button taps are handled only by the base
 * activity's topButton_click.
 */
package com.evmerio.app;

import android.os.Bundle;
import android.view.View;

public class InviteFriends extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitefriends);
		super.setTitle();
	}

	@Override
	public void topButton_click(View v) {
		super.topButton_click(v);
	}
}
