/*
 * Runs a two-step gift claim: the first button press shows the message and swaps the claim button
 * for a login button, and pressing that button runs the inherited login with "2" and, when it
 * returns true, opens PersonalCenter with type 3.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 领取大礼包
 */

public class DalibaoActivity extends BaseActivity{
	
	private TextView msgview;
	private Button lqbtn,loginbtn;

    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dalibao);
		context = this;
		msgview = (TextView) findViewById(R.id.textview);
		lqbtn = (Button) findViewById(R.id.btn_OK);
		loginbtn = (Button) findViewById(R.id.btnLogin);
	}
    
    public void btn_Click(View view){    	    	    	
    	switch(view.getId()){
    	case R.id.btn_OK:
    		msgview.setVisibility(View.VISIBLE);
    		lqbtn.setVisibility(View.GONE);
    		loginbtn.setVisibility(View.VISIBLE);
    		break;
    	case R.id.btnLogin:        
    		boolean isRight =super.login("2");
    		// A false login result leaves the user on this screen with the login button still
    		// shown.
    		if(isRight){
    			Intent in = new Intent(context, PersonalCenter.class); 					
    			in.putExtra("type", 3);			
    			startActivity(in);
    		}
    		break;
    	}
    }

}
