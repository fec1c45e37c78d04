/*
 * A fragment with two pull-to-refresh lists, notices and private messages, switched by a radio
 * group. onCreateView(Context) from CreateView reads the stored user, shows a progress dialog and
 * calls dataInit. It must run before any pull, because dataInit reads usermodel and the handler
 * dismisses pd. dataInit fetches both lists on one worker thread and posts what 1, and the handler
 * then gives each non-empty list a new adapter. The handler's context comes from the inflated
 * view, so onCreateView(LayoutInflater...) must also have run first.
 */
package com.evmerio.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.Adapters.MessageAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Interface.CreateView;
import com.evmerio.Models.UserModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息
 * 
 */
public class my_message extends Fragment implements CreateView{
	private Context context;
	private View view;
	private ProgressDialog pd;
	private UserModel usermodel;

	private RadioGroup radiogroup;
	private PullToRefreshListView mylistview,listview;
	private LinearLayout linear_notice, linear_Message;
	private NoticeAdapter noticeAdapter;
	private MessageAdapter messageAdapter;
	private List<Map<String, String>> listNotice, listMessage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and kept, so later calls reuse it along with its list state.
		if (view == null) {
			view = inflater.inflate(R.layout.my_message, container, false);
		}
		// A kept view may still be attached to its old container; detaching it lets the caller add
		// it again, since adding a child that already has a parent throws.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		context = view.getContext();

		radiogroup = (RadioGroup) view.findViewById(R.id.radiogroup);
		mylistview = (PullToRefreshListView) view.findViewById(R.id.mylistview);
		listview = (PullToRefreshListView) view.findViewById(R.id.listview);
		linear_notice = (LinearLayout) view.findViewById(R.id.linear_notice);
		linear_Message = (LinearLayout) view.findViewById(R.id.linear_Message);
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the checked panel is visible; the other is set to GONE so it takes no
				// space.
				switch (checkedId) {
				case R.id.radbtn_notice:
					linear_notice.setVisibility(View.VISIBLE);
					linear_Message.setVisibility(View.GONE);
					break;
				case R.id.radbtn_message:
					linear_Message.setVisibility(View.VISIBLE);
					linear_notice.setVisibility(View.GONE);
					break;
				}
			}
		});

		// A pull either way reloads both lists.
		PullToRefreshBase.OnRefreshListener<ListView> reload = new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				dataInit();
			}
		};
		mylistview.setOnRefreshListener(reload);
		listview.setOnRefreshListener(reload);

		// Only the message list opens a conversation; the row's "from_user_id" and
		// "from_user_name" become the touid and toname extras.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, UserMessageActivity.class);
				intent.putExtra("touid", item.get("from_user_id"));
				intent.putExtra("toname", item.get("from_user_name"));
				startActivity(intent);
			}
		});

		return view;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (msg.what == 1) {
				// A null or empty result leaves that list's adapter, mode and refresh state
				// unchanged; only lists with rows are rebuilt.
				if (listNotice != null && listNotice.size() > 0) {
					noticeAdapter = new NoticeAdapter(context, listNotice);
					ListView actualListView = mylistview.getRefreshableView();
					actualListView.setAdapter(noticeAdapter);
					// Pulling from both ends is enabled only after data arrives, and either pull
					// calls dataInit.
					mylistview.setMode(PullToRefreshBase.Mode.BOTH);
					noticeAdapter.notifyDataSetChanged();
					mylistview.onRefreshComplete();
				}
				if (listMessage != null && listMessage.size() > 0) {
					messageAdapter = new MessageAdapter(context, listMessage);
					ListView actualListView = listview.getRefreshableView();
					actualListView.setAdapter(messageAdapter);
					listview.setMode(PullToRefreshBase.Mode.BOTH);
					messageAdapter.notifyDataSetChanged();
					listview.onRefreshComplete();
				}
			}
		}
	};

	private void dataInit() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The two fetches run one after the other on the same thread, and a single message
				// is posted once both have returned.
				listNotice = UserInfo.getNotice(usermodel.getUid());
				listMessage = UserInfo.getMessage(usermodel.getUid());
				Message msg =handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreateView(Context context) {
		usermodel = ExecSql.getExecSql(context).getUserInfo();

		// The handler dismisses this dialog when dataInit's message arrives.
		pd = ProgressDialog.show(context, context.getResources().getString(R.string.message_title),context.getResources().getString(R.string.message_info));
		dataInit();
	}
}
