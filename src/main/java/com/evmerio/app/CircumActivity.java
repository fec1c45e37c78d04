/*
 * Screen with the `circumactivity` layout whose button opens `MyTravels`. It cancels transition
 * animations on both `onStart` and `onStop`, so entering and leaving show no animation.
 */
package com.evmerio.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

@SuppressLint("NewApi")
public class CircumActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circumactivity);
		context=this;
	}
	
	/**
	 * Bound from the layout as a click handler. It opens `MyTravels` from this activity each time.
	 */
	public void btn_Click(View v){
		Intent intent=new Intent(context,MyTravels.class);
		startActivity(intent);
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 取消动画
		super.cancelAnims();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 取消动画
		super.cancelAnims();
	}
}
