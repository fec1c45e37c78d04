/*
 * Needs a logged-in user and finishes at once without one. The address book for the local user's
 * uid is fetched on a background thread, and a Handler receives the result on the main thread,
 * then fills the list or shows the empty view with an error toast. Each row shows the friend's
 * icon and remark name, falling back to the user name. Tapping a row opens SpaceActivity for that
 * friend.
 */
package com.evmerio.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.Adapters.MyBaseAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.BookUser;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.ViewHolder;

import java.util.List;

/**
 * 通讯录：当前用户的好友（有备注名时显示备注名），点一行进入对方空间。
 */
public class BookAddress extends BaseActivity {
	private ListView listview;
	private View view_empty_data;
	private UserModel usermodel;
	private BaseAPI<List<BookUser>> bookList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_address);
		context = this;
		// Returning right after finish keeps the rest of onCreate from setting up views and
		// starting the request.
		if (!login("")) {
			finish();
			return;
		}
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		super.setHeaderView();
		headerview.setActivityTitle(getString(R.string.address_book));
		listview = (ListView) findViewById(R.id.mylistview);
		view_empty_data = findViewById(R.id.view_empty_data);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookUser user = (BookUser) parent.getItemAtPosition(position);
				try {
					intent = new Intent(context, SpaceActivity.class);
					// SpaceActivity receives the uid as an int; if to_uid is not a number,
					// parseInt throws and the tap does nothing.
					intent.putExtra("uid", Integer.parseInt(user.getTo_uid()));
					intent.putExtra("username", user.getTo_user_name());
					intent.putExtra("index", 0);
					startActivity(intent);
				} catch (NumberFormatException e) {
				}
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request runs off the main thread; its result is stored in the field that the
				// handler reads once message 1 arrives.
				bookList = new UserInfo().getAddressBook(usermodel.getUid());
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A successful but empty list shows the empty view with no toast; the error message is
			// shown only when the request itself failed.
			if (bookList.ResultOK() && bookList.getResultData() != null
					&& bookList.getResultData().size() > 0) {
				listview.setAdapter(new BookAdapter(context, bookList.getResultData()));
				view_empty_data.setVisibility(View.GONE);
			} else {
				if (!bookList.ResultOK()) {
					CustomToast(bookList.ErrorMsg(), 0);
				}
				view_empty_data.setVisibility(View.VISIBLE);
			}
		}
	};

	private class BookAdapter extends MyBaseAdapter<BookUser> {
		BookAdapter(Context context, List<BookUser> datas) {
			super(context, datas, 300);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_fans_item, null);
			}
			ImageView imagePhoto = ViewHolder.get(convertView, R.id.imagePhoto);
			TextView txtUserName = ViewHolder.get(convertView, R.id.txtUserName);
			BookUser user = mDatas.get(position);
			setImageRound(imagePhoto, user.getIcon());
			String remark = user.getRemark_name();
			// A null or empty remark name falls back to the friend's user name.
			txtUserName.setText(remark != null && remark.length() > 0 ? remark : user.getTo_user_name());
			return convertView;
		}
	}
}
