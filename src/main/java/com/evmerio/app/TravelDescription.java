/*
 * Edits a travel's description, loaded through the "id" extra and capped at 140 characters by a
 * MaxLengthWatcher. The complete button starts hidden, appears once characters are inserted and
 * hides again when the field is empty. Pressing it saves the trimmed text; the left button closes
 * without saving.
 */
package com.evmerio.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.evmerio.APIHelper.MyTravel;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Widgets.LineEditText;
import com.evmerio.Widgets.MaxLengthWatcher;

public class TravelDescription extends BaseActivity {

	private LineEditText description;
	private MyTravel mytravel;
	private String id;
	private Travel_Model travelmodel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traveldescription);
		context = this;
		super.setTitle();
		btn_topRight.setImageResource(R.drawable.icon_header_complete);
		btn_topRight.setVisibility(View.INVISIBLE);
		titleView.setText("行程描述");
		
		mytravel = new MyTravel(context);
		description = (LineEditText) findViewById(R.id.edit_content);
		description.addTextChangedListener(new MaxLengthWatcher(140, description));
		
		id = getIntent().getStringExtra("id");
		if(id != null){
			// The query string is "id=" plus the extra, e.g. "id=7".
			travelmodel = mytravel.get_Travel("id=" +id);
			description.setText(travelmodel.getTravel_description());
			// Puts the cursor after the loaded text.
			description.setSelection(travelmodel.getTravel_description().length());
		}
		
		// Added after setText, so loading the saved description does not reveal the complete
		// button.
		description.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count is the number of characters inserted, so deletions alone never show the
				// button.
				if(count>0){
					btn_topRight.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(description.getText().length()==0){
					btn_topRight.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	@Override
	public void topButton_click(View v) {
		super.topButton_click(v);
		switch (v.getId()) {
		case R.id.topleftbutton:
			finish();
			 
			break;
		case R.id.toprightbutton:
			// Saving sets travel status "3" together with the trimmed text. travelmodel is only
			// loaded when an id was passed; without one there is nothing to save to.
			if (travelmodel == null) {
				finish();
				break;
			}
			travelmodel.setTravel_status("3");
			travelmodel.setTravel_description(description.getText().toString().trim());
			mytravel.update_Travel(travelmodel);
			
			finish();
			break;
		default:
			break;
		}

	}
}
