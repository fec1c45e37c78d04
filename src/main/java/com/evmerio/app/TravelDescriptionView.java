/*
 * Shows the text passed as the "desc" extra in a TextView, leaving the layout's own text when the
 * extra is absent, and closes on btn_Click.
 */
package com.evmerio.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class TravelDescriptionView extends BaseActivity {

	private TextView desc_view;
	
	String desc_txt = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traveldescriptionview);
		
		desc_view = (TextView) findViewById(R.id.description);
		desc_txt = getIntent().getStringExtra("desc");
		
		if(desc_txt != null)
			desc_view.setText(desc_txt);
	}
	
	public void btn_Click(View v){
		finish();
	}
}
