/*
 * Fixed confirmation screen titled from R.string.tuhua; its OK button only finishes the screen,
 * which returns to whatever started it.
 */
package com.evmerio.app;

import android.os.Bundle;
import android.view.View;

/**
 * 同步成功提示页，点“确定”返回。
 */
public class Syn_Success extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syn_success);
		context = this;
		super.setHeaderView();
		headerview.setActivityTitle(getString(R.string.tuhua));
		findViewById(R.id.btn_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
