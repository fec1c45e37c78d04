/*
 * Shows the signed-in user's guides in a grid. guideList fetches tourList for the user's id on a
 * worker thread and posts what 1. The handler, bound to the main thread, then builds a
 * MembersAdapter around the fetched list.
 */
package com.evmerio.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.evmerio.APIHelper.UserInfo;
import com.evmerio.Adapters.MembersAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;

import java.util.List;
import java.util.Map;

/**
 * 我的向导
 * 
 */
public class my_guide extends BaseActivity {
	private UserModel usermodel;
	private GridView grvGuide;
	private List<Map<String, String>> listGuide;
	private MembersAdapter guideAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_guide);
		context = this;
		
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		
		super.setTitle();
		titleView.setText("我的导游");

		btn_topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my_guide.this.finish();
			}
		});
		btn_topRight.setVisibility(View.GONE);

		grvGuide = (GridView) findViewById(R.id.myGridView);
		
		guideList();
	}

	private void guideList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Relies on usermodel, which onCreate sets before it calls guideList.
				listGuide = new UserInfo().tourList(usermodel.getUid());
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// A new adapter is built on each load because the fetch replaces listGuide rather
				// than filling it in place.
				guideAdapter = new MembersAdapter(context, listGuide);
				grvGuide.setAdapter(guideAdapter);
			}
		}
	};
}
