/*
 * Shows a group's schedule template. onCreate shows a progress dialog and fetches the template for
 * the group's number on a worker thread, which then posts message 1 to the handler. On the main
 * thread the handler closes the dialog, parses the template's "node" entry into a list of node
 * maps, fills the header info view and attaches both header and adapter to the list. btn_Click
 * hands the nodes, group number and start time to TemplateToTravel and closes this screen; the
 * header tool button opens the group chat.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmerio.APIHelper.JsonHepler;
import com.evmerio.APIHelper.MyGroup;
import com.evmerio.Adapters.TuanTemAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.GroupModel;
import com.evmerio.Models.UserModel;
import com.evmerio.Widgets.HeaderView;
import com.evmerio.Widgets.TuanInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupIntroduce extends BaseActivity {
	/**
	 * Written by the worker thread and read on the main thread only after message 1 reaches the
	 * handler; it stays null until then, which keeps btn_Click from acting.
	 */
	private Map<String, String> traveltemplate;
	private ProgressDialog pd;
	private TextView txt_StartTime;
	private TextView txt_endTime;
	private TextView txtdesc;
	private TextView txtTitle;
	private List<Map<String, String>> tem_nodes;
	private JsonHepler jsonhelper = null;
	private View headerview;
	private ListView mylistview;
	private TuanInfo tuanInfoView;
	private TuanTemAdapter adapter;
	private LayoutInflater mInflater;
	private MyGroup mygroup;
	private GroupModel groupModel;
	private UserModel usermodel;
	// 构造android消息处理机制的handler
	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every message, so a fetch that returns nothing still
			// closes it even though nothing is shown.
			pd.dismiss();
			switch (msg.what) {
			case 1:
				jsonhelper = JsonHepler.getInstance();
				// A null template, or one without "node", leaves the list with no header and no
				// adapter.
				if (traveltemplate != null && traveltemplate.containsKey("node")) {
					tem_nodes = jsonhelper
							.resolveData(traveltemplate.get("node"));
					adapter = new TuanTemAdapter(context, tem_nodes);
					tuanInfoView.setTuaninfo(traveltemplate, usermodel.getUid());
					// The header is added before setAdapter, which older ListView versions
					// require.
					mylistview.addHeaderView(headerview);
					mylistview.setAdapter(adapter);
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
		setContentView(R.layout.group_introduce);
		context = this;
		mInflater = LayoutInflater.from(context);
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		mygroup = new MyGroup();
		groupModel = (GroupModel) getIntent().getExtras().getSerializable(
				"group");
		super.setHeaderView();
		super.headerview.setActivityTitle(this.getString(R.string.schedule_introduce));
		super.headerview.addToolsButton(R.id.imagePhoto,
				R.drawable.icon_header_users);
		super.headerview.setOnToolsItemClickListener(toolBarItemClick);
		mylistview = (ListView) findViewById(R.id.mylistview);
		tem_nodes = new ArrayList<Map<String, String>>();
		headerview = mInflater.inflate(R.layout.tuan_template_header, null);
		tuanInfoView = (TuanInfo) headerview
				.findViewById(R.id.myrelativelayout);
		pd = new ProgressDialog(context);
		pd.setMessage(getResources().getString(R.string.message_info));
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				traveltemplate = mygroup
						.getTravel_Template(groupModel.getGroup_number());
				Message msg = myhandler.obtainMessage();
				msg.what = 1;
				myhandler.sendMessage(msg);
			}
		}).start();
	}

	public void btn_Click(View v) {
		switch (v.getId()) {
		case R.id.btn_linktuan:
			if (tem_nodes != null && traveltemplate != null) {
				Intent intent = new Intent(context, TemplateToTravel.class);
				intent.putExtra("templatelist", (Serializable) tem_nodes);
				intent.putExtra("group_number",
						traveltemplate.get("group_number"));
				intent.putExtra("start_time", traveltemplate.get("start_time"));
				startActivity(intent);
				// finish() removes this screen, so going back from TemplateToTravel does not
				// return here.
				finish();
			}
			break;
		default:
			break;
		}
	}

	private HeaderView.ToolsBarItemClickListener toolBarItemClick = new HeaderView.ToolsBarItemClickListener() {

		@Override
		public void onItemClick(View v, int position, int id) {
			if (v.getId() == R.id.imagePhoto) {
				intent = new Intent(context, ChatActivity.class);
				intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				// The chat is addressed by the group's chat-service id, not by its group number.
				intent.putExtra("groupId", groupModel.getHuanxin_id());
				startActivity(intent);
			}
		}
	};
}
