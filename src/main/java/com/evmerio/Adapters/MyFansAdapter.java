/*
 * Lists fans or followed users from maps, with the "icon" URL drawn round and the "user_name" text
 * beside it.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;
import java.util.Map;

/**
 * 粉丝/关注列表：头像 icon 和昵称 user_name。
 */
public class MyFansAdapter extends MyBaseAdapter<Map<String, String>> {

	public MyFansAdapter(Context context, List<Map<String, String>> datas) {
		// Passing 300 as the round value gives this adapter its own loader, with that radius,
		// instead of the shared one.
		super(context, datas, 300);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_fans_item, null);
		}
		ImageView imagePhoto = ViewHolder.get(convertView, R.id.imagePhoto);
		TextView txtUserName = ViewHolder.get(convertView, R.id.txtUserName);
		setImageRound(imagePhoto, mDatas.get(position).get("icon"));
		txtUserName.setText(mDatas.get(position).get("user_name"));
		return convertView;
	}
}
