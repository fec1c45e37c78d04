/*
 * Lets a logged-in user search other users by name and open the chosen user's space. onCreate
 * first reads the stored user through ExecSql. With none, it only starts LoginActivity. Otherwise
 * it wires the header search button, the keyboard search action and the result list. Both search
 * triggers call searchContact, which runs the lookup on a worker thread, stores the reply in
 * userModelList and posts message 1 to handler, which updates the list on the main thread.
 */
package com.evmerio.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.Adapters.SearchUserAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;
import com.evmerio.Widgets.HeaderView;

import java.util.List;

public class AddContactActivity extends BaseActivity {
	private ListView mylistview;
	private SearchUserAdapter adapter;
	private UserModel usermodel;
	private InputMethodManager inputMethodManager;
	private EditText edit_name;
	private BaseAPI<List<UserModel>> userModelList;
	private HeaderView.ToolsBarItemClickListener toolBarItemClick = new HeaderView.ToolsBarItemClickListener() {
		@Override
		public void onItemClick(View v, int position, int id) {
			switch (v.getId()) {
			case R.id.imageIcon:
				searchContact();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		context = this;
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The list and its listeners are only set up when a stored user exists; with none, the
		// views stay unwired and LoginActivity is started on top.
		ExecSql execsql = ExecSql.getExecSql(context);
		usermodel = execsql.getUserInfo();
		if (usermodel == null) {
			intent = new Intent(context, LoginActivity.class);
			intent.putExtra("cls", "");
			startActivity(intent);
		} else {
			super.setHeaderView();
			headerview.setActivityTitle(getResources().getString(
					R.string.address_book));
			headerview.addToolsButton(R.id.imageIcon, R.drawable.ic_search);
			headerview.setOnToolsItemClickListener(toolBarItemClick);
			edit_name = (EditText) findViewById(R.id.edit_name);
			mylistview = (ListView) findViewById(R.id.mylistview);
			userModelList = new BaseAPI<List<UserModel>>();
			// The adapter starts from the result data of an empty BaseAPI; later searches add rows
			// through addItemTop rather than replacing this list.
			adapter = new SearchUserAdapter(context, userModelList.getResultData());
			mylistview.setAdapter(adapter);
			edit_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean flag = false;
					// Returning true only for the search action consumes it; other IME actions
					// fall through to default handling.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						searchContact();
						flag = true;
					}
					return flag;
				}
			});
			mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					UserModel user = (UserModel) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(context, SpaceActivity.class);
					intent.putExtra("uid", user.getUid());
					intent.putExtra("username", user.getUsername());
					intent.putExtra("index", 0);
					startActivity(intent);
				}
			});
		}
	}

	public void searchContact() {
		// The text is read on the calling thread before the worker starts, since views must not be
		// touched off the main thread.
		final String name = edit_name.getText().toString().trim();
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserInfo userinfo = new UserInfo();
				// The reply replaces the field itself, and handler reads that field once message 1
				// arrives.
				userModelList = userinfo.getSearchUser(name, 1, 50);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// A failed reply shows a toast and leaves the list as it was; a good one inserts
				// the results at the top of the existing rows.
				if (!userModelList.ResultOK()) {
					CustomToast("未找到用户信息！", Toast.LENGTH_LONG);
				} else {
					adapter.addItemTop(userModelList.getResultData());
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
}
