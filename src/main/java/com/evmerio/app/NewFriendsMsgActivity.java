/*
 * Shows the stored invitation and notification messages for the logged-in user, or an empty view
 * when there are none. When no user is stored it opens LoginActivity instead and sets up nothing
 * else. Messages are read once from InviteMessgeDao in onCreate, with no later refresh.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evmerio.Adapters.NewFriendsMsgAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.DBHelper.InviteMessgeDao;
import com.evmerio.DBHelper.UserDao;
import com.evmerio.Models.EaseUser;
import com.evmerio.Models.InviteMessage;
import com.evmerio.Models.UserModel;
import com.evmerio.Widgets.MyListView;

import java.util.List;
import java.util.Map;

/**
 * 申请与通知通知
 */
public class NewFriendsMsgActivity extends BaseActivity{
	
	private MyListView listView;
	private View view_empty_data;
	private UserModel usermodel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		context = this;
		this.usermodel = ExecSql.getExecSql(context).getUserInfo();
        if (null == this.usermodel) {
            this.intent = new Intent(context, LoginActivity.class);
            this.intent.putExtra("cls", "");
            this.startActivity(intent);
        } else {
            super.setHeaderView();
            super.headerview.setActivityTitle(getResources().getString(R.string.new_friend));
            listView = (MyListView) findViewById(R.id.mylistview);
            view_empty_data = findViewById(R.id.view_empty_data);
            
            InviteMessgeDao dao = new InviteMessgeDao(this);
            List<InviteMessage> msgs = dao.getMessagesList();
            // A null list and an empty list both lead to the empty view.
            if (msgs != null && msgs.size() > 0) {
            	// The adapter receives the logged-in user's uid along with the messages.
            	NewFriendsMsgAdapter adapter = new NewFriendsMsgAdapter(this, 1, msgs, usermodel.getUid());
            	listView.setAdapter(adapter);

            	// 设置邀请信息全部已读
            	UserDao userDao = UserDao.getUserDao(context);
                // The reset below changes the EaseUser object taken from this map.
                Map<String, EaseUser> contactList = userDao.getContactList();
            	// Only when there are messages, the unread count on the contact entry keyed
            	// "item_new_friends" (when stored) is reset to 0.
            	EaseUser user = contactList.get("item_new_friends");
            	if (user != null)
            		user.setUnreadMsgCount(0);
            	
            } else {
            	listView.setVisibility(View.GONE);
            	view_empty_data.setVisibility(View.VISIBLE);
            }
        } 
	}

	/**
	 * Closes the screen; it takes a View so it can act as a click handler.
	 */
	public void back(View view) {
		finish();
	}
}
