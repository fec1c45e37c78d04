/*
 * Lets the user rename a travel record loaded by the numeric id passed in the intent, and saves
 * the new name through MyTravel when the top-right button is pressed.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evmerio.APIHelper.MyTravel;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Widgets.MaxLengthWatcher;

public class RenameTravel extends BaseActivity {
	private MyTravel mytravel;
	private EditText travelname;
	private Travel_Model travelmodel;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renametravel);
		context = this;

		super.setTitle();
		titleView.setText("");
		mytravel = new MyTravel(context);
		btn_topRight.setImageResource(R.drawable.icon_header_complete);
		btn_topRight.setVisibility(View.VISIBLE);

		travelname = (EditText) findViewById(R.id.edit_content);
		travelname.addTextChangedListener(new MaxLengthWatcher(20, travelname));// 设置EditText输入范围

		// 读取传入的游记id
		id = getIntent().getStringExtra("id");
		if (id != null) {
			long travelId;
			try {
				// Parsing to a long means only a number reaches the "id=" query, so " 42 " becomes
				// 42 and the query "id=42"; a non-numeric id returns early and leaves the field
				// empty.
				travelId = Long.parseLong(id.trim());
			} catch (NumberFormatException e) {
				return;
			}
			travelmodel = mytravel.get_Travel("id=" + travelId);
			travelname.setText(travelmodel.getTravel_name());
			// Puts the cursor after the loaded name.
			travelname.setSelection(travelmodel.getTravel_name().length());
		}

	}

	@Override
	public void topButton_click(View v) {
		super.topButton_click(v);
		switch (v.getId()) {
		case R.id.topleftbutton:
			finish();
			break;
		case R.id.toprightbutton:
			// The text is trimmed, so a name of only spaces counts as empty.
			if (travelname.getText().toString().trim().length() == 0) {
				CustomToast("请输入名字", Toast.LENGTH_LONG);
			} else {
				// 有travel_id时标记状态
				if (null != travelmodel.getTravel_id() && !travelmodel.getTravel_id().equals("")) {
					// Status "3" is set only when the record already has a travel_id; a record
					// without one keeps its status.
					travelmodel.setTravel_status("3");// 更新数据编辑后的状态
				}
				travelmodel.setTravel_name(travelname.getText().toString().trim());
				// After saving, Travels opens and this screen finishes.
				mytravel.update_Travel(travelmodel);
				startActivity(new Intent(context, Travels.class));
				finish();
			}

			break;
		default:
			break;
		}
	}

}
