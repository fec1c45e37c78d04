/*
 * Decides whether the current user sees a group screen or a group-creation form. With a nonzero
 * user id, onCreate starts a thread that fetches the group from the server and the locally stored
 * one, preferring the server's answer, then posts message 1. A zero id opens the login screen
 * instead. On message 1 the handler shows the group layout through GroupInit when a group was
 * found, and CreateGroup's form otherwise. Submitting the form creates the group on a thread and
 * posts message 0, after which the handler stores the group locally, updates the user model and
 * switches to the group screen.
 */
package com.evmerio.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerio.APIHelper.MyGroup;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;

import java.util.HashMap;
import java.util.Map;

public class MygroupActivity extends BaseActivity{
	private TextView mytextview;
	private Map<String, String>groupinfo;
	private UserModel usermodel;
	private Map<String, String>localgroupinfo;
	private Context context;
	private Map<String, String> map;
	private EditText groupname;
	private Button btnSubmit;
	private String groupid;
	private ExecSql execsql;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		usermodel=UserModel.getUserModel();
		context=MygroupActivity.this;
		map=new HashMap<String, String>();
		execsql=ExecSql.getExecSql(context);
		if (usermodel.getUid()!=0) {
			new Thread(new Runnable() {
				
					@Override
					public void run() {
						MyGroup mygroup=new MyGroup();
						Message msg=myhandler.obtainMessage();
						groupinfo=mygroup.getGroupInfo(usermodel.getUid());
						localgroupinfo=execsql.getGroup(usermodel.getUid());
						msg.obj=mygroup.getGroupInfo(usermodel.getUid());
						// The local database record stands in only when the server gave no group.
						if (groupinfo==null||groupinfo.size()==0) groupinfo=localgroupinfo;
						msg.what=1;
						myhandler.sendMessage(msg);
					}
				}).start();
			
		}else {
			Intent intent = new Intent(context,LoginActivity.class);
			startActivity(intent);
		}
	}
	private Handler myhandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what==0) {
				// A non-null groupid means the create call returned an id. The map already holds
				// the form values, and adding group_id completes the record written to the local
				// database.
				if (groupid!=null) {
					map.put("group_id", groupid);
					execsql.addGroup(map);
					usermodel.setGroupid(groupid);
					usermodel.setGroupname(map.get("group_name"));
					GroupInit();
				}else {
					Toast.makeText(context, "创建失败", Toast.LENGTH_LONG).show();
				}
			}
			if (msg.what==1) {
				// what 1 carries the lookup; a group on the server or stored here opens the group
				// screen, otherwise the creation form is shown.
				if (groupinfo!=null&&groupinfo.size()>0) {
					// The lookup result is read with the keys groupid and groupname.
					usermodel.setGroupid(groupinfo.get("groupid"));
					usermodel.setGroupname(groupinfo.get("groupname"));
					GroupInit();
				}else {
					CreateGroup();
				}
			}
		};
	};
	private void GroupInit(){
		setContentView(R.layout.mygroup);
		super.setTitle();
		titleView.setText(usermodel.getGroupname());
	}
	private void CreateGroup(){
		setContentView(R.layout.creategroup);
		groupname=(EditText)findViewById(R.id.edit_name);
		btnSubmit=(Button)findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The single name field supplies the group name, description and notice alike.
				map.put("uid",String.valueOf(usermodel.getUid()));
				map.put("group_name", groupname.getText().toString());
				map.put("group_desc", groupname.getText().toString());
				map.put("group_notice", groupname.getText().toString());
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						MyGroup mygroup=new MyGroup();
						// groupid is written on this worker thread and read by the handler only
						// after message 0 is sent.
						groupid=mygroup.createGroup(map.get("uid").toString(), map.get("group_name"), map.get("group_desc"), map.get("group_notice"));
						Message msg= myhandler.obtainMessage();
						msg.what=0;
						myhandler.sendMessage(msg);
					}
				}).start();
			}
		});
	}
	@Override
	public void topButton_click(View view) {
		super.topButton_click(view);
		switch (view.getId()) {
		case R.id.topleftbutton:
			finish();
			break;
		default:
			break;
		}
	}
}
