/*
 * Shows the signed-in user's fans in a pull-to-refresh list that loads page by page. Each load
 * runs fansData on a worker thread, which stores the fetched page in the shared list field and
 * posts a message to the handler. The handler then passes that page to the adapter on the main
 * thread, using mType to choose between addItemTop and addItemLast. The pull listeners set
 * currentPage and mType before calling fansData, so both must be updated before each load starts.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.Adapters.MyFansAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 我的粉丝
 * 
 */
public class my_fans extends BaseActivity {
	/**
	 * Holds the most recently fetched page; the worker thread writes it and the handler reads it
	 * after the message arrives.
	 */
	private List<Map<String, String>> list;
	private PullToRefreshListView listview;
	private MyFansAdapter adapter;
	private UserModel usermodel;

	private int currentPage = 1;
	/**
	 * 1 marks a refresh from page 1 and 2 marks a further page; the handler reads it to decide how
	 * the page is added.
	 */
	private int mType = 1;
	private int page_size = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fans);
		context = this;

		super.setTitle();
		titleView.setText("我的粉丝");

		usermodel = ExecSql.getExecSql(context).getUserInfo();
		listview = (PullToRefreshListView) findViewById(R.id.mylistview);

		list = new LinkedList<Map<String, String>>();
		adapter = new MyFansAdapter(context, list);
		ListView actualListView = listview.getRefreshableView();
		actualListView.setAdapter(adapter);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		
		//获取数据
		fansData();
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				mType = 1;
				fansData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page: after the first load, currentPage goes from 1 to
				// 2, so the request is page 2 with page_size 15.
				mType = 2;
				currentPage += 1;
				fansData();
			}
		});

		btn_topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my_fans.this.finish();
			}
		});
		btn_topRight.setVisibility(View.GONE);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are maps; the clicked row's "id" and "user_name" become the uid and
				// username extras for SpaceActivity.
				@SuppressWarnings("unchecked")
				Map<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
				intent = new Intent(context, SpaceActivity.class);
				intent.putExtra("uid", item.get("id"));
				intent.putExtra("username", item.get("user_name"));
				intent.putExtra("index", 0);
				startActivity(intent);
			}
		});
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A non-null page goes to the adapter even when it is empty; only a null result shows
			// the no-data toast.
			if (list != null && list.size() >= 0) {
				if (mType == 1) {
					adapter.addItemTop(list);
				} else if (mType == 2) {
					adapter.addItemLast(list);
				}
			} else {
				my_fans.this.CustomToast("未找到任何数据", Toast.LENGTH_SHORT);
			}
			// Runs in both branches, so the pull indicator is released even when nothing was
			// found.
			adapter.notifyDataSetChanged();
			listview.onRefreshComplete();
		}
	};

	private void fansData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				list = new UserInfo().getFansList(usermodel.getUid(), String.valueOf(currentPage),
						String.valueOf(page_size));
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

}
