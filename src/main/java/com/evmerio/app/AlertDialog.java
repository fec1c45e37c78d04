/*
 * Shows a message with a confirm button and an optional cancel button, and hands the choice back
 * through the activity result before finishing. Two boolean intent extras control whether the
 * title and the cancel button are shown.
 */
package com.evmerio.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 对话框样式的确认页：显示 "msg"；"titleIsCancel" 为 true 时不显示标题，"cancel" 为 true 时有取消按钮。
 * 确定返回 RESULT_OK，取消或返回键为 RESULT_CANCELED。
 */
public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		TextView txtMsg = (TextView) findViewById(R.id.textview);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
		// Both flags default to false, so by default the title is shown and only the confirm
		// button is visible.
		if (getIntent().getBooleanExtra("titleIsCancel", false)) {
			txtTitle.setVisibility(View.GONE);
		}
		txtMsg.setText(getIntent().getStringExtra("msg"));
		if (!getIntent().getBooleanExtra("cancel", false)) {
			btnCancel.setVisibility(View.GONE);
		}
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
