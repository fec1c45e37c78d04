/*
 * Sends a text message to a group. onCreate reads the group id, number and name from the extras,
 * titles the screen with the name and wires three buttons: back closes the screen, the top-right
 * button opens GroupMembers for this group, and send calls sendGroupMessage. That method posts the
 * trimmed text under the stored user's uid and the group number on a worker thread, and the
 * handler reports the outcome with a toast.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evmerio.APIHelper.UserInfo;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.GroupModel;
import com.evmerio.Models.UserModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GroupMessage extends BaseActivity {
	private UserModel usermodel;
	private EditText edit_content;
	private Button btn_send;
	private Bundle bundle;
	private String group_id;
	private String groupnumber;
	private String groupname;
	private Map<String, String> map;
	/**
	 * Answer to the last send, set on the worker thread before message 1 is posted.
	 */
	private Map<String, String> mapResult;
	private String content;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (mapResult != null && mapResult.size() > 0) {
					// Only a "code" of "200" counts as sent and clears the input; any other code
					// keeps the text so it can be sent again.
					if (mapResult.get("code").equals("200")) {
						edit_content.setText("");
						CustomToast("发送成功", Toast.LENGTH_LONG);
					} else {
						CustomToast("发送失败", Toast.LENGTH_LONG);
					}
				} else {
					// A null or empty answer gets a shorter toast that asks the user to retry.
					CustomToast("发送失败请重试!", Toast.LENGTH_SHORT);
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
		setContentView(R.layout.group_message);
		context = this;
		bundle = getIntent().getExtras();

		if (bundle != null) {
			group_id = bundle.getString("group_id");
			groupnumber = bundle.getString("groupnumber");
			groupname = bundle.getString("groupname");
			// Holds only the group id.
			map = new HashMap<String, String>();
			map.put("id", group_id);
		}
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		super.setTitle();
		titleView.setText(groupname);
		btn_topRight.setImageResource(R.drawable.icon_header_users);
		
		btn_send = (Button) findViewById(R.id.btn_send);
		edit_content = (EditText) findViewById(R.id.edit_content);

		btn_topLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_topRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupMembers.class);
				// GroupMembers reads a GroupModel under "group".
				GroupModel group = new GroupModel();
				group.setId(group_id);
				group.setGroup_number(groupnumber);
				group.setGroup_name(groupname);
				intent.putExtra("group", group);
				startActivity(intent);
			}
		});

		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendGroupMessage();
			}
		});
	}
	private void sendGroupMessage() {
		// Surrounding whitespace is dropped, so a message made only of spaces is refused and
		// nothing is sent.
		content = edit_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			CustomToast("请输入发送内容", Toast.LENGTH_SHORT);
			edit_content.requestFocus();
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The message is addressed by group number; the group id from the extras goes
					// only into the map and the GroupMembers model.
					mapResult = new UserInfo().sendGroupMessage(usermodel.getUid(), groupnumber, content);
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
}
