/*
 * Opens the conversation for the user or group id in the intent, lists its messages through
 * MessageAdapter scrolled to the newest one, and sends typed text or a location picked in
 * SendLocateActivity. Sends complete asynchronously, and their callback goes through refresh,
 * which returns to the UI thread to reload the list and show a toast on failure. Tapping a
 * location message opens it in AmapActivity. In one-to-one chats a header button offers to
 * blacklist the other user.
 */
package com.evmerio.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.evmerio.Adapters.MyBaseAdapter;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.Widgets.HeaderView;

import java.util.List;

/**
 * 聊天页（环信）："chatType" 1 单聊（"userId"，标题 "username"），2 群聊（"groupId"）。
 * 显示会话里的文字和位置消息并发送新消息（位置在 SendLocateActivity 里选，点位置消息用 AmapActivity 查看）；
 * 单聊可把对方加入黑名单。
 */
public class ChatActivity extends BaseActivity {
	/**
	 * Values of the "chatType" extra; any value other than CHATTYPE_GROUP is handled as a
	 * one-to-one chat.
	 */
	public static final int CHATTYPE_SINGLE = 1, CHATTYPE_GROUP = 2;
	private static final int REQ_LOCATION = 1;
	private int chatType;
	private String toChatId;
	private EMConversation conversation;
	private ListView listview;
	private EditText edit_content;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		context = this;
		super.setHeaderView();
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		String title;
		if (chatType == CHATTYPE_GROUP) {
			toChatId = getIntent().getStringExtra("groupId");
			// The group id serves as the title until a joined group with that id is found, whose
			// name then replaces it.
			title = toChatId;
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (group.getGroupId().equals(toChatId)) {
					title = group.getGroupName();
				}
			}
		} else {
			toChatId = getIntent().getStringExtra("userId");
			CharSequence name = getIntent().getCharSequenceExtra("username");
			title = name != null ? name.toString() : toChatId;
			// The blacklist button exists only in one-to-one chats, since it acts on the other
			// user's id.
			headerview.addToolsButton(R.id.img_setting, R.drawable.icon_header_overflow);
			headerview.setOnToolsItemClickListener(new HeaderView.ToolsBarItemClickListener() {
				@Override
				public void onItemClick(View v, int position, int id) {
					if (v.getId() == R.id.img_setting) {
						confirmBlacklist();
					}
				}
			});
		}
		// Without an id from the intent there is no conversation to open, so the activity closes
		// before touching it.
		if (toChatId == null) {
			finish();
			return;
		}
		headerview.setActivityTitle(title);
		conversation = EMChatManager.getInstance().getConversation(toChatId);
		listview = (ListView) findViewById(R.id.listview);
		edit_content = (EditText) findViewById(R.id.edit_content);
		adapter = new MessageAdapter(context, conversation.getAllMessages());
		listview.setAdapter(adapter);
		listview.setSelection(adapter.getCount() - 1);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = edit_content.getText().toString().trim();
				// The text is trimmed first, so input made only of whitespace counts as empty and
				// is not sent.
				if (TextUtils.isEmpty(content)) {
					CustomToast("请输入发送内容", 0);
					return;
				}
				// The box is cleared straight away, but the list shows the new message only when
				// the send callback calls refresh.
				edit_content.setText("");
				send(EMMessage.Type.TXT, new TextMessageBody(content));
			}
		});
		findViewById(R.id.btn_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context, SendLocateActivity.class), REQ_LOCATION);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMMessage message = (EMMessage) adapter.getItem(position);
				// Only location messages react to a tap; their coordinates and address are passed
				// to AmapActivity.
				if (message.getBody() instanceof LocationMessageBody) {
					LocationMessageBody body = (LocationMessageBody) message.getBody();
					startActivity(new Intent(context, AmapActivity.class).putExtra("latitude", body.getLatitude())
							.putExtra("longitude", body.getLongitude()).putExtra("address", body.getAddress()));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data sends nothing; missing coordinates default to 0.
		if (requestCode == REQ_LOCATION && resultCode == RESULT_OK && data != null) {
			send(EMMessage.Type.LOCATION, new LocationMessageBody(data.getStringExtra("address"),
					data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)));
		}
	}

	/**
	 * Builds one outgoing message: it is marked as a group chat only for groups, and the receipt
	 * is the same id the conversation was opened with.
	 */
	private void send(EMMessage.Type type, com.easemob.chat.MessageBody body) {
		EMMessage message = EMMessage.createSendMessage(type);
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(body);
		message.setReceipt(toChatId);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				refresh(null);
			}

			@Override
			public void onError(int code, String error) {
				refresh("发送失败：" + error);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * A null error means the send succeeded; any other value is shown as a toast before the list
	 * is rebuilt from the conversation and scrolled to the last row.
	 */
	private void refresh(final String error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					CustomToast(error, 0);
				}
				adapter.addItemTop(conversation.getAllMessages());
				adapter.notifyDataSetChanged();
				listview.setSelection(adapter.getCount() - 1);
			}
		});
	}

	private void confirmBlacklist() {
		// Asks before blacklisting; the outcome is reported by toast either way, and the chat
		// stays open.
		new AlertDialog.Builder(context).setMessage("加入黑名单后将不再收到对方的消息，确定吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							EMContactManager.getInstance().addUserToBlackList(toChatId, false);
							CustomToast("已加入黑名单", 0);
						} catch (EaseMobException e) {
							CustomToast("操作失败：" + e.getMessage(), 0);
						}
					}
				}).show();
	}

	/** 自己发的消息靠右，别人的靠左并显示发送者。 */
	private class MessageAdapter extends MyBaseAdapter<EMMessage> {
		MessageAdapter(Context context, List<EMMessage> datas) {
			super(context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chat_item, null);
			}
			TextView txtUserName = ViewHolder.get(convertView, R.id.txtUserName);
			TextView txt_msg = ViewHolder.get(convertView, R.id.txt_msg);
			EMMessage message = mDatas.get(position);
			// A message counts as mine when its sender equals the current chat user; a null sender
			// counts as someone else's.
			boolean mine = message.getFrom() != null
					&& message.getFrom().equals(EMChatManager.getInstance().getCurrentUser());
			((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			txtUserName.setVisibility(mine ? View.GONE : View.VISIBLE);
			txtUserName.setText(message.getFrom());
			// Any body that is not a location is shown as text.
			if (message.getBody() instanceof LocationMessageBody) {
				txt_msg.setText("[位置] " + ((LocationMessageBody) message.getBody()).getAddress());
			} else {
				txt_msg.setText(((TextMessageBody) message.getBody()).getMessage());
			}
			if (mine) {
				txt_msg.setBackgroundColor(0xff9fe658);
			} else {
				txt_msg.setBackgroundResource(R.drawable.chat_from_bg_normal);
			}
			return convertView;
		}
	}
}
