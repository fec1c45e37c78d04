/*
 * Binds each message map to a row showing the sender and recipient avatars, the sender's name and
 * the message content, and opens SpaceActivity for a user when either avatar is tapped. getView
 * inflates message_layout only for a new row and keeps its child views in a ViewHolder stored as
 * the row's tag. It then writes the two user ids onto the avatar views, so the click listeners
 * read the id from the tapped view rather than from a position.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerio.app.R;
import com.evmerio.app.SpaceActivity;

import java.util.List;
import java.util.Map;

public class MessageAdapter extends MyBaseAdapter<Map<String, String>> {
	/**
	 * Shared by both click listeners and replaced on every tap, so it only ever holds the most
	 * recent intent.
	 */
	private Intent intent;

	public MessageAdapter(Context context, List<Map<String, String>> datas) {
		super(context, datas, 300);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.message_layout, null);
			holder = new ViewHolder();
			holder.imagePhoto = (ImageView) convertView
					.findViewById(R.id.imagePhoto);
			holder.imageIcon = (ImageView) convertView
					.findViewById(R.id.imageIcon);
			holder.textTitle = (TextView) convertView
					.findViewById(R.id.txtTitle);
			holder.txtUserName = (TextView) convertView
					.findViewById(R.id.txtUserName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listeners below read these ids; resetting them on every bind keeps a recycled row
		// pointing at the message it now shows.
		holder.imagePhoto.setTag(mDatas.get(position).get("from_user_id"));
		holder.imageIcon.setTag(mDatas.get(position).get("to_user_id"));
		setImageRound(holder.imagePhoto,
				mDatas.get(position).get("from_user_icon"));
		setImageRound(holder.imageIcon,
				mDatas.get(position).get("to_user_icon"));
		holder.txtUserName.setText(mDatas.get(position).get("from_user_name"));
		holder.textTitle.setText(mDatas.get(position).get("content"));
		// The listener is attached again on each bind and takes the uid from the tapped view's
		// tag, so it captures no position.
		holder.imagePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(mContext, SpaceActivity.class);
				intent.putExtra("uid", v.getTag().toString());
				intent.putExtra("index", 0);
				mContext.startActivity(intent);
			}
		});
		holder.imageIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(mContext, SpaceActivity.class);
				intent.putExtra("uid", v.getTag().toString());
				intent.putExtra("index", 0);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		ImageView imagePhoto;
		ImageView imageIcon;
		TextView textTitle;
		TextView txtUserName;
	}
}
