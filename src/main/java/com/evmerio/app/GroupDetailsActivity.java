/*
 * Loads a chat group from the Easemob server on a worker thread and resolves each member account
 * to a username through the user-info call. It then hands off to handler on the UI thread, which
 * shows the group name, the description with the member count, and the member list. The worker
 * fills names and sets group, and handler reads both. On failure group stays null, so the screen
 * only shows a toast.
 */
package com.evmerio.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.Models.LiudaUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 群详情：环信服务器上 "groupId" 这个群的名称、简介和成员（成员名由用户资料查出，查不到时显示其账号）。
 */
public class GroupDetailsActivity extends BaseActivity {
	private TextView txtTitle;
	private ListView listview;
	private EMGroup group;
	private List<String> names = new ArrayList<String>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (group == null) {
				CustomToast("获取群信息失败", 0);
				return;
			}
			headerview.setActivityTitle(group.getGroupName());
			txtTitle.setText(group.getDescription() + "\n" + names.size() + "人");
			listview.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_details);
		context = this;
		super.setHeaderView();
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		listview = (ListView) findViewById(R.id.listview);
		final String groupId = getIntent().getStringExtra("groupId");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMGroup found = EMGroupManager.getInstance().getGroupFromServer(groupId);
					for (String member : found.getMembers()) {
						String name = member;
						try {
							// A member account that is not numeric skips the lookup through
							// NumberFormatException and keeps the raw account as its label; a
							// failed or empty lookup also keeps it.
							BaseAPI<LiudaUserInfo> info = new UserInfo().getUserInfo(Integer.parseInt(member));
							if (info.ResultOK() && info.getResultData() != null) {
								name = info.getResultData().getUsername();
							}
						} catch (NumberFormatException e) {
						}
						// The owner's entry gets a suffix, so an owner resolved to "Ann" is listed
						// as "Ann（群主）".
						names.add(member.equals(found.getOwner()) ? name + "（群主）" : name);
					}
					// This is assigned only after every member is resolved, so an exception from
					// the server leaves it null.
					group = found;
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		}).start();
	}
}
