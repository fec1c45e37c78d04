/*
 * Lists a group's guides and members in two grids. onCreate first reads the stored user; with none
 * it opens LoginActivity and sets up nothing else. Otherwise it reads the GroupModel extra, builds
 * the header and calls groupList. groupList fetches the member map on a worker thread and posts
 * message 1, and the handler parses "tour_list" and "member_list" into one adapter per grid.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.evmerio.APIHelper.UserInfo;
import com.evmerio.Adapters.MembersAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.GroupModel;
import com.evmerio.Models.UserModel;
import com.evmerio.Widgets.HeaderView;

import java.util.List;
import java.util.Map;

public class GroupMembers extends BaseActivity {

	private GroupModel groupModel;
	private UserModel usermodel;
	private GridView grvGuide;
	private GridView grvMembers;
	/**
	 * Filled on the worker thread; a null or empty map leaves both grids without adapters.
	 */
	private Map<String, String> resultMap;
	private List<Map<String, String>> listGuide;
	private List<Map<String, String>> listMembers;
	private MembersAdapter guideAdapter;
	private MembersAdapter membersAdapter;

	// 构造android消息处理机制的handler
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (resultMap != null && resultMap.size() > 0) {
					listGuide = webutils.resolveData(resultMap.get("tour_list"));
					listMembers = webutils.resolveData(resultMap
							.get("member_list"));
					guideAdapter = new MembersAdapter(context, listGuide);
					membersAdapter = new MembersAdapter(context, listMembers);
					grvGuide.setAdapter(guideAdapter);
					grvMembers.setAdapter(membersAdapter);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_members);
		context = this;
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		if (usermodel == null) {
			intent = new Intent(context, LoginActivity.class);
			intent.putExtra("cls", "");
			startActivity(intent);
		} else {
			groupModel = (GroupModel) getIntent().getExtras().getSerializable(
					"group");
			super.setHeaderView();
			headerview.setActivityTitle("团成员");
			// Only a user whose group id is "4" gets the message button, so toolBarItemClick can
			// fire only for such users.
			if (usermodel.getGroupid().equals("4")) {
			headerview.addToolsButton(R.id.imagePhoto,
						R.drawable.icon_header_msg);
			headerview.setOnToolsItemClickListener(toolBarItemClick);
			}
			// grvGuide shows the tour_list entries and grvMembers the member_list entries.
			grvGuide = (GridView) findViewById(R.id.myGridView);
			grvMembers = (GridView) findViewById(R.id.gridview);
			groupList();
		}
	}

	private void groupList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Members are looked up by the group's id, not by its group number.
				resultMap = new UserInfo().getMembers(groupModel.getId());
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Opens GroupMessage with the group id, number and name as three separate strings, the extras
	 * GroupMessage reads.
	 */
	private HeaderView.ToolsBarItemClickListener toolBarItemClick = new HeaderView.ToolsBarItemClickListener() {

		@Override
		public void onItemClick(View v, int position, int id) {
			if (v.getId() == R.id.imagePhoto) {
				intent = new Intent(context, GroupMessage.class);
				Bundle bundle = new Bundle();
				bundle.putString("group_id", groupModel.getId());
				bundle.putString("groupnumber", groupModel.getGroup_number());
				bundle.putString("groupname", groupModel.getGroup_name());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};
}
