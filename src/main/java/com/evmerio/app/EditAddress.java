/*
 * Shows the edit-address layout with the base class title and a done icon on the top-right button.
 */
package com.evmerio.app;

import android.os.Bundle;

public class EditAddress extends BaseActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState ) ;
		setContentView( R.layout.edit_address ) ;
		context =this;
		super.setTitle();
		btn_topRight.setImageResource( R.drawable.nav_done ) ;
	}
	
}
