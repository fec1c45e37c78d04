/*
 * Shows the create-trip screen: onCreate sets up a title bar with a centred title and a hidden
 * right button, btn_Click hands off to AddTravel, and topButton_click closes the screen when the
 * left title button is pressed.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

/**
 * 创建行程界面
 */
public class CreateTravelActivity extends  BaseActivity{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.createtravelactivity);
		super.setTitle();
		context = this;
		btn_topRight.setVisibility(View.INVISIBLE);
		titleView.setText("创建行程");
		titleView.setGravity(Gravity.CENTER);
	}
	
	public void btn_Click(View view){    	   	
		// Finishing right after the start takes this screen off the back stack, so Back from
		// AddTravel skips it.
		startActivity(new Intent(context,AddTravel.class));    	
    	finish();
    }
	
	/**
	 * 监听标题栏的按钮
	 */
	public void topButton_click(View view) {
		 super.topButton_click(view);
		 switch(view.getId()){
			 case R.id.topleftbutton: 
				finish();
			    break; 			
		}

	}			

}
