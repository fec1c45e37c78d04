/*
 * Lists the comments made by the stored user, or sends the user to LoginActivity when no user is
 * stored. loadComments fetches the list on a worker thread and posts message 1 to handler, which
 * adds the rows to the adapter. Tapping a row opens comment_activity with that comment's fields.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evmerio.APIHelper.UserInfo;
import com.evmerio.Adapters.MyCommentAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class My_Commnet extends BaseActivity {

	private ListView mylistview;
	private UserModel usermodel;
	private int currentPage = 1;
	private int page_size = 15; // 一页多少条
	private List<Map<String, String>> list;
	private MyCommentAdapter adapter;
	private int mType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_commnet);
		context = this;
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		// With no stored user the screen closes at once, and none of the views below are set up.
		if (usermodel == null) {
			intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			super.setTitle();
			titleView.setText("我的评论");
			btn_topRight.setBackgroundResource(0);
			mylistview = (ListView) findViewById(R.id.mylistview);
			list = new LinkedList<Map<String, String>>();
			adapter = new MyCommentAdapter(context,list);
			mylistview.setAdapter(adapter);
			btn_topLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					My_Commnet.this.finish();
				}
			});
			loadComments();
			mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Rows must be HashMap instances. The keys to_uid and create_time are passed
					// on as uid and time, and the title is always empty.
					Map<String, String> itemMap = (HashMap<String, String>) parent.getItemAtPosition(position);
					intent = new Intent(context, comment_activity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", itemMap.get("to_uid"));
					bundle.putString("id", itemMap.get("id"));
					bundle.putString("image", itemMap.get("image"));
					bundle.putString("title", "");
					bundle.putString("content", itemMap.get("content"));
					bundle.putString("time", itemMap.get("create_time"));
					bundle.putString("address", itemMap.get("address"));
					bundle.putString("type", itemMap.get("type"));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	}
	
	private void loadComments() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// list now points at the fetched rows, and handler hands them to the adapter.
				list = new UserInfo().getMyComment(usermodel.getUid());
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
			// A null or empty answer adds nothing. mType stays 1 in this file, so the rows go to
			// the top.
			if (list != null && list.size() > 0) {
				if (mType == 1) {
					adapter.addItemTop(list);
				} else if (mType == 2) {
					adapter.addItemLast(list);
				}
			}
			adapter.notifyDataSetChanged();
		}
	};
}
