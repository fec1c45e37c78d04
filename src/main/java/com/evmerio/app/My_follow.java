/*
 * Shows the stored user's follow list in a pull-to-refresh list, 15 rows per page. Pulling down
 * resets to page 1 with mode 1, and pulling up moves to the next page with mode 2. Both call
 * fansData, whose thread replaces the shared list field and posts to the handler. The handler
 * prepends the rows in mode 1 or appends them in mode 2 through MyFansAdapter, then ends the
 * refresh animation. Tapping a row opens SpaceActivity for that user.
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

public class My_follow extends BaseActivity{
	private PullToRefreshListView listview;
	private List<Map<String, String>> list;
	private int currentPage = 1;
	/**
	 * Records which pull started the pending load, 1 for pull-down and 2 for pull-up, so the
	 * handler knows where the rows go when they arrive.
	 */
	private int mType = 1;
	private int page_size = 15;
	private MyFansAdapter adapter;
	private UserModel usermodel;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only a null result from the request reaches the toast.
			if (list != null && list.size()>=0) {
				if(mType == 1){
					adapter.addItemTop(list);
				}else if (mType == 2) {
					adapter.addItemLast(list);
				}
			}else{
				CustomToast("未找到任何数据",Toast.LENGTH_SHORT);
			}
			adapter.notifyDataSetChanged();
			listview.onRefreshComplete();
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fans);
		context = this;
		super.setTitle();
		titleView.setText("我的关注");
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		listview = (PullToRefreshListView)findViewById(R.id.mylistview);
		list = new LinkedList<Map<String,String>>();
		// The adapter starts over an empty list so the view can be attached before the first load
		// returns.
		adapter =new MyFansAdapter(context, list);
		ListView actualListView = listview.getRefreshableView();
		actualListView.setAdapter(adapter);
		// 设置刷新模式：上拉和下拉
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		// The first load uses the field defaults, page 1 and mode 1, so its rows go in at the top.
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
				mType = 2;
				// The page advances before the fetch, so after the first load the first pull-up
				// requests page 2.
				currentPage++;
				fansData();
			}

		});
		btn_topLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_topRight.setVisibility(View.GONE);
		// 设置事件监听,用于监听用户是否点击了ListView的Item的事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
				intent = new Intent(context,SpaceActivity.class);
				intent.putExtra("uid", map.get("id"));
				intent.putExtra("username", map.get("user_name"));
				intent.putExtra("index", 0);
				startActivity(intent);
			}

		});
	};
	
	private void fansData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Reads currentPage at the moment the thread runs and replaces list with the new
				// page.
				list = new UserInfo().getFollowList(usermodel.getUid(), currentPage+"", page_size+"");
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);
			}
		}).start();
	}
}
