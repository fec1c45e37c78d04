/*
 * Lists group members with an icon and user name, caching both views in a ViewHolder kept in the
 * row's tag. Tapping the icon opens that member's space screen with the uid parsed to an Integer
 * and index 0.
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

public class MembersAdapter extends MyBaseAdapter<Map<String, String>> {
	public MembersAdapter(Context context, List<Map<String, String>> datas) {
		super(context, datas);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The listener captures this copy of the position, so it reads the member that was bound
		// when the listener was set.
		final int index = position;
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_members_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imagePhoto);
			holder.txtUserName = (TextView) convertView
					.findViewById(R.id.txtUserName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setImage(holder.imageView, mDatas.get(position).get("icon"));
		holder.txtUserName.setText(mDatas.get(position).get("user_name"));
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SpaceActivity.class);
				intent.putExtra("uid",
						Integer.valueOf(mDatas.get(index).get("uid")));
				intent.putExtra("username", mDatas.get(index).get("user_name"));
				intent.putExtra("index", 0);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView txtUserName;
	}

}
