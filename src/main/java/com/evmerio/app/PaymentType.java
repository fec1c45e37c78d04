/*
 * Shows the payment methods as a radio group and returns the chosen one to the caller as an
 * activity result. Checking any button finishes at once with RESULT_OK, passing the button's tag
 * as "id" and its label as "title". The top-left button finishes with no result, which the caller
 * ignores.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class PaymentType extends BaseActivity {
	
	private RadioGroup radiogroup;
	private RadioButton radioButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_type);
		context =this;
		super.setTitle();
		titleView.setText(getResources().getString(R.string.payment_type));
		btn_topRight.setVisibility(View.GONE);
		radiogroup = (RadioGroup)findViewById(R.id.radiogroup);
		btn_topLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every radio button in the layout needs a tag, because getTag().toString() throws
				// on a null tag. The tag is sent back as the payment type id.
				radioButton = (RadioButton)findViewById(group.getCheckedRadioButtonId());
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", radioButton.getTag().toString());
				bundle.putString("title", radioButton.getText().toString());
				intent.putExtras(bundle);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
	}
}
