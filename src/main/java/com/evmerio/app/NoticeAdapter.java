/*
 * Adapts a list of string maps into notice rows that show the sender's round avatar, name and
 * content; tapping the avatar opens SpaceActivity for that sender. Rows are recycled through a
 * ViewHolder kept as the row's tag.
 */
package com.evmerio.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerio.Adapters.MyBaseAdapter;

import java.util.List;
import java.util.Map;

public class NoticeAdapter extends MyBaseAdapter<Map<String, String>> {
	private  Intent intent;
	public NoticeAdapter(Context context, List<Map<String, String>> datas) {
		super(context, datas, 300);
	}	

	@Override
	public void addItemLast(List<Map<String, String>> datas) {
		mDatas.addAll(datas);
	}

	@Override
	public void addItemTop(List<Map<String, String>> datas) {
		// This replaces the backing list rather than prepending to it, so the adapter then holds
		// the caller's list object itself.
		mDatas =datas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notice_layout_item, null);
			holder = new ViewHolder();
			holder.imagePhoto = (ImageView) convertView
					.findViewById(R.id.imagePhoto);
			holder.imageIcon = (ImageView) convertView
					.findViewById(R.id.imageIcon);
			holder.txtUserName = (TextView) convertView
					.findViewById(R.id.txtUserName);
			holder.textTitle = (TextView) convertView
					.findViewById(R.id.txtTitle);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setImageRound( holder.imagePhoto,
				mDatas.get(position).get("from_user_icon"));
		// The sender id is stored on the avatar, so the click handler reads the id of whatever row
		// the view is bound to now, even after recycling.
		holder.imagePhoto.setTag(mDatas.get(position).get("from_user_id"));
		holder.txtUserName.setText(mDatas.get(position).get("from_user_name"));
		holder.textTitle.setText(mDatas.get(position).get("content"));
		
		holder.imagePhoto.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                    intent =new Intent(NoticeAdapter.this.mContext,SpaceActivity.class);
                    // toString on the tag needs "from_user_id" to be present in the row's map.
                    intent.putExtra("uid", v.getTag().toString());
                    intent.putExtra("index", 0);
                    mContext.startActivity(intent);
				}
		});
		return convertView;
	}

	public class ViewHolder {
		ImageView imageIcon;
		ImageView imagePhoto;
		TextView txtUserName;
		TextView textTitle;
	}
}
