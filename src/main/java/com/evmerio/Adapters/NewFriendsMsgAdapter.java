/*
 * Shows invitation notices and lets the user answer pending friend requests. getView reads status,
 * groupid and isInviteFromMe to decide which buttons appear. A tap disables the button and hands
 * the message to deal. deal calls the server on a background thread and, on success, writes the
 * new status to new_friends_msgs and into the message object. It then posts notifyDataSetChanged
 * to the main thread through the Handler created with the adapter.
 */
package com.evmerio.Adapters;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerio.APIHelper.UserInfo;
import com.evmerio.DBHelper.DBHelper;
import com.evmerio.Models.InviteMessage;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;

/**
 * 好友申请与通知：头像、昵称（群邀请显示群名）、理由；别人发来的未处理好友申请可点“同意”或“拒绝”。
 * status：0 未处理，1 已同意，2 已拒绝。
 */
public class NewFriendsMsgAdapter extends MyBaseAdapter<InviteMessage> {
	private int uid;
	/**
	 * Built together with the adapter, so its posts run on the looper of the thread that created
	 * it, which is the UI thread when the adapter is built there.
	 */
	private Handler handler = new Handler();

	public NewFriendsMsgAdapter(Context context, int textViewResourceId,
			List<InviteMessage> objects, int uid) {
		super(context, objects, 300);
		this.uid = uid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.new_friends_msg_item, null);
		}
		ImageView imagePhoto = ViewHolder.get(convertView, R.id.imagePhoto);
		TextView txtUserName = ViewHolder.get(convertView, R.id.txtUserName);
		TextView txtTitle = ViewHolder.get(convertView, R.id.txtTitle);
		final Button btnAgree = ViewHolder.get(convertView, R.id.btn_OK);
		final Button btnRefuse = ViewHolder.get(convertView, R.id.btn_cancel);
		final InviteMessage msg = mDatas.get(position);
		setImageRound(imagePhoto, msg.getIcon());
		txtUserName.setText(msg.getGroupid() != null ? msg.getGroupname() : msg.getUsername());
		txtTitle.setText(msg.getReason());
		// Both buttons are reset first because rows are recycled and a previous row may have left
		// them hidden or relabelled.
		btnAgree.setVisibility(View.VISIBLE);
		btnRefuse.setVisibility(View.GONE);
		if (msg.getStatus() == 1 || msg.getStatus() == 2) {
			btnAgree.setText(msg.getStatus() == 1 ? "已同意" : "已拒绝");
			btnAgree.setEnabled(false);
		} else if (msg.getGroupid() != null || msg.getIsInviteFromMe() == 1) {
			btnAgree.setVisibility(View.GONE);
		} else {
			btnRefuse.setVisibility(View.VISIBLE);
			btnRefuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnRefuse.setEnabled(false);
					deal(msg, 0);
				}
			});
			btnAgree.setText("同意");
			btnAgree.setEnabled(true);
			btnAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnAgree.setEnabled(false);
					deal(msg, 1);
				}
			});
		}
		return convertView;
	}

	/** Answers the request on the server (1 agree, 0 refuse) and keeps the answer as the row's status. */
	private void deal(final InviteMessage msg, final int agree) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					result = new UserInfo().addFriends_with(uid, Integer.parseInt(msg.getFromuid()), agree);
				} catch (NumberFormatException e) {
				}
				if (result != null) {
					ContentValues values = new ContentValues();
					// agree 1 stores status 1 (agreed) and agree 0 stores status 2 (refused), the
					// same codes getView checks.
					values.put("status", agree == 1 ? 1 : 2);
					DBHelper.getInstance(mContext).getWritableDatabase().update("new_friends_msgs",
							values, "id=?", new String[] { String.valueOf(msg.getId()) });
					msg.setStatus(agree == 1 ? 1 : 2);
				}
				// The refresh is posted whether or not the call succeeded. When result is null,
				// the status stays 0 and the row is drawn again as pending.
				handler.post(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
}
