/*
 * Lists the signed-in user's groups and lets the user join another group by scanning a code. If no
 * user is stored, onCreate sends the user to LoginActivity; otherwise it builds the header, list
 * and progress dialog and starts groupGetData, whose worker thread posts what 1 to the handler.
 * The header button starts CodeActivity for a result. onActivityResult passes the scanned text to
 * addGroup, which parses it, calls addMember on a worker thread and posts what 2, after which the
 * handler reloads the list. The fields groupList, strCode, codeMap and addMap carry data between
 * these steps and threads.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.MyGroup;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.Adapters.GroupAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.GroupModel;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.WebUtils;
import com.evmerio.Widgets.HeaderView;

import java.util.List;
import java.util.Map;

public class my_group extends BaseActivity {
	private BaseAPI<List<GroupModel>> groupList;
	private GroupAdapter adapter;
	private ListView listview;
	private View view_empty_data;
	private View view;
	private UserModel usermodel;
	private ProgressDialog pd;

	private int currentPage = 1;
	private int page_size = 15;
	private int mType = 1;

	private Map<String, String> codeMap;
	private String strCode;
	private int CODE = 1;
	private Map<String, String> addMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.my_group);
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		// With no stored user, the rest of the setup is skipped, so pd, adapter and listview stay
		// null for this instance.
		if (usermodel == null) {
			intent = new Intent(context, LoginActivity.class);
			intent.putExtra("cls", "");
			startActivity(intent);
		} else {
			super.setHeaderView();
			headerview.setActivityTitle(getResources().getString(R.string.my_schedule));
			headerview.addToolsButton(R.id.imagePhoto, R.drawable.android_search_button_icon);
			headerview.setOnToolsItemClickListener(toolBarItemClick);
			// A fresh result object gives the adapter its initial data; the first fetch then
			// replaces groupList with a new object.
			groupList = new BaseAPI<List<GroupModel>>();
			adapter = new GroupAdapter(context, groupList.getResultData());
			listview = (ListView) findViewById(R.id.mylistview);
			listview.setAdapter(adapter);
			view_empty_data = findViewById(R.id.view_empty_data);

			// 列表的点击事件
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					GroupModel item = (GroupModel) parent.getItemAtPosition(position);
					Intent intent = new Intent(context, MyTripDetailedActivity.class);
					intent.putExtra("group", item);
					startActivity(intent);
				}
			});

			pd = new ProgressDialog(context);
			pd.setMessage(getResources().getString(R.string.message_info));
			// The handler dismisses this dialog when the what 1 message arrives.
			pd.show();
			groupGetData();
		}

	}

	/**
	 * 异步加载数据
	 */
	private void groupGetData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				groupList = new UserInfo().getGroup(usermodel.getUid());
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 加入新的行程（strCode 为扫描得到的二维码）
	 */
	private void addGroup() {
		try {
			// The scanned text must parse to a JSON map with a "group_number" entry; anything that
			// throws while parsing goes to the catch branch and its toast.
			codeMap = new WebUtils().getJsonMap(strCode);
			if (codeMap != null && codeMap.size() > 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						addMap = new MyGroup().addMember(codeMap.get("group_number"), usermodel.getUid());
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}).start();
			} else {
				// In this branch the toast appears only when the dialog was still showing.
				if (pd.isShowing()) {
					pd.dismiss();
					CustomToast(strCode + "该二维码不正确！", Toast.LENGTH_LONG);
				}
			}
		} catch (Exception e) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			CustomToast(strCode + "该二维码不正确！", Toast.LENGTH_LONG);
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed first for both message kinds, so the reload started after a
			// join runs without it.
			pd.dismiss();
			if (msg.what == 1) { // 我的行程列表
				// A failed fetch hides the list and shows the empty-data view instead.
				if (groupList.ResultOK()) {
					view_empty_data.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					if (mType == 1) {
						adapter.addItemTop(groupList.getResultData());
					} else if (mType == 2) {
						adapter.addItemLast(groupList.getResultData());
					}
					adapter.notifyDataSetChanged();
				} else {
					view_empty_data.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}
			} else if (msg.what == 2) { // 加入新的行程
				if (addMap != null && addMap.size() > 0) {
					// The "msg" entry of addMap is shown to the user; the list is reloaded whether
					// or not addMap held anything.
					CustomToast(addMap.get("msg").toString(), Toast.LENGTH_LONG);
				}
				groupGetData();
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is tested, so any RESULT_OK result is read as a scan that carries a
		// "code" extra.
		if (resultCode == RESULT_OK) {
			strCode = (String) data.getExtras().get("code");
			if (!pd.isShowing()) {
				pd.show();
			}
			addGroup();
		}
	}

	/**
	 * 工具栏按钮点击：打开二维码扫描
	 */
	private HeaderView.ToolsBarItemClickListener toolBarItemClick = new HeaderView.ToolsBarItemClickListener() {
		@Override
		public void onItemClick(View v, int position, int id) {
			// CODE (1) is sent as the request code, and type 2 is passed to CodeActivity as an
			// extra.
			if (v.getId() == R.id.imagePhoto) {
				intent = new Intent(context, CodeActivity.class);
				intent.putExtra("type", 2);
				startActivityForResult(intent, CODE);
			}
		}
	};
}
