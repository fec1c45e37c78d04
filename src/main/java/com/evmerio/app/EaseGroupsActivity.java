/*
 * Lists the user's chat groups from EMGroupManager, or opens the login screen when no user is
 * stored locally. Tapping a group opens ChatActivity in group mode. The header's tool button opens
 * CodeActivity with type 2. A successful result's "code" extra goes to addGroup, which parses it
 * as JSON and calls MyGroup.addMember on a background thread. The handler then shows the server's
 * message. onResume reloads the group list each time the screen returns.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.evmerio.APIHelper.MyGroup;
import com.evmerio.Adapters.EaseGroupAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.WebUtils;
import com.evmerio.Widgets.HeaderView;

import java.util.List;
import java.util.Map;

/**
 * 群组界面
 * 
 */
public class EaseGroupsActivity extends BaseActivity {
	protected List<EMGroup> grouplist;
	private EaseGroupAdapter groupAdapter;
	private ListView groupListView;
	private UserModel usermodel;
	private ProgressDialog pd;
	/**
	 * Request code used when starting the scanner.
	 */
	private int CODE = 1;
	private String strCode;
	private Map<String, String> codeMap;
	private InputMethodManager inputMethodManager;
	private Map<String, String> addMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_groups);
		context = this;
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		// Without a stored user, login is opened and nothing below is set up, which leaves
		// groupListView null for onResume to detect.
		if (usermodel == null) {
			intent = new Intent(context, LoginActivity.class);
			intent.putExtra("cls", "");
			startActivity(intent);
		} else {
			pd = ProgressDialog.show(context, context.getResources()
					.getString(R.string.message_title), context.getResources()
					.getString(R.string.message_info));
			super.setHeaderView();
			headerview.setActivityTitle("群聊");
			headerview.addToolsButton(R.id.imagePhoto,
					R.drawable.android_search_button_icon);
			// The toolbar listener is attached only for a logged-in user, so addGroup always has a
			// non-null usermodel.
			headerview.setOnToolsItemClickListener(toolBarItemClick);
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			grouplist = EMGroupManager.getInstance().getAllGroups();
			groupListView = (ListView) findViewById(R.id.list);
			groupAdapter = new EaseGroupAdapter(this, 1, grouplist);
			groupListView.setAdapter(groupAdapter);
			groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 进入群聊
					intent = new Intent(context, ChatActivity.class);
					// The chat type and the group id together tell ChatActivity which group
					// conversation to open.
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId",
							groupAdapter.getItem(position)
									.getGroupId());
					startActivityForResult(intent, 0);
				}
			});
			groupListView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Hides the keyboard when the list is touched; returning false lets the list
					// still scroll and handle item clicks.
					if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
						if (getCurrentFocus() != null)
							inputMethodManager.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					}
					return false;
				}
			});
			pd.dismiss();
		}
	}
	
	private HeaderView.ToolsBarItemClickListener toolBarItemClick = new HeaderView.ToolsBarItemClickListener() {

		@Override
		public void onItemClick(View v, int position, int id) {
			if (v.getId() == R.id.imagePhoto) {
				// 扫一扫
				intent = new Intent(context, CodeActivity.class);
				intent.putExtra("type", 2);
				startActivityForResult(intent, CODE);
			}
		}
	};
	

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed first, whatever the outcome of the add request.
			pd.dismiss();
			switch (msg.what) {
			case 1:
				// The server's "msg" entry is shown only when the response map has content.
				if (addMap != null && addMap.size() > 0) {
					CustomToast(addMap.get("msg").toString(), Toast.LENGTH_LONG);
				}
				break;
			}
		}
	};

	private void addGroup() {
		try {
			// The scanned text must be JSON carrying "group_number"; an empty map or a parse
			// exception leads to the invalid-code toast, shown only while the dialog is up.
			codeMap = new WebUtils().getJsonMap(strCode);
			if (codeMap != null && codeMap.size() > 0) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						addMap = new MyGroup().addMember(
								codeMap.get("group_number"), usermodel.getUid());
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}).start();
			} else {
				if (pd.isShowing()) {
					pd.dismiss();
					CustomToast(strCode + "该二维码不正确！", Toast.LENGTH_LONG);
				}
			}
		} catch (Exception e) {
			if (pd.isShowing()) {
				pd.dismiss();
				CustomToast(strCode + "该二维码不正确！", Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * 进入公开群聊列表
	 * 
	 * @param view
	 */
	public void onPublicGroups(View view) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			try {
				// Missing data or extras throw here and are silently ignored; otherwise the dialog
				// is shown before addGroup, which dismisses it on every path.
				strCode = (String) data.getExtras().get("code");
				if (!pd.isShowing()) {
					pd.show();
				}
				addGroup();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 未登录时列表未初始化
		if (groupListView == null) {
			return;
		}
		// Rebuilds the adapter so that groups joined or left while away are shown.
		grouplist = EMGroupManager.getInstance().getAllGroups();
		groupAdapter = new EaseGroupAdapter(this, 1, grouplist);
		groupListView.setAdapter(groupAdapter);
		groupAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void back(View view) {
		finish();
	}

}
