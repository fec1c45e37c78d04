/*
 * Fetches the blocked user names from EMContactManager and shows each as the nickname of the
 * matching local contact, or else the raw name, in a plain list with an empty-state view. Tapping
 * a row asks for confirmation, removes that user from the blacklist and reloads. Rows are built in
 * the order of usernames, so a row's position indexes straight into that list.
 */
package com.evmerio.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.evmerio.DBHelper.UserDao;
import com.evmerio.Models.EaseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 黑名单（环信）：列出被屏蔽的用户（本地联系人有昵称时显示昵称），点一项可移出黑名单。
 */
public class BlacklistActivity extends BaseActivity {
	private ListView listview;
	private View view_empty_data;
	/**
	 * Kept alongside the displayed names so the click handler can map a row position back to the
	 * real user name.
	 */
	private List<String> usernames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_address);
		context = this;
		super.setHeaderView();
		headerview.setActivityTitle("黑名单");
		listview = (ListView) findViewById(R.id.mylistview);
		view_empty_data = findViewById(R.id.view_empty_data);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(context).setMessage("移出黑名单？")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// The position refers to the list from the most recent load,
									// which is rebuilt right after a successful removal.
									EMContactManager.getInstance().deleteUserFromBlackList(usernames.get(position));
									load();
								} catch (EaseMobException e) {
									CustomToast("操作失败：" + e.getMessage(), 0);
								}
							}
						}).show();
			}
		});
		load();
	}

	private void load() {
		usernames = EMContactManager.getInstance().getBlackListUsernames();
		Map<String, EaseUser> contacts = UserDao.getUserDao(context).getContactList();
		List<String> names = new ArrayList<String>();
		for (String username : usernames) {
			EaseUser user = contacts.get(username);
			// Falls back to the user name when the user is not a local contact or has no nickname.
			names.add(user != null && user.getNick() != null ? user.getNick() : username);
		}
		listview.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		// The empty view appears exactly when the blacklist has no entries.
		view_empty_data.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
