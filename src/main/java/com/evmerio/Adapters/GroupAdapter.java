/*
 * Lists groups with their name and image, plus a status label driven by is_out. A null is_out
 * hides the label; "0" shows the green in-progress label, and any other value shows the red ended
 * label.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerio.Models.GroupModel;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;

public class GroupAdapter extends MyBaseAdapter<GroupModel> {
	public GroupAdapter(Context context, List<GroupModel> datas) {
		super(context, datas);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.groupitem, null);
		}
		TextView textview = ViewHolder.get(convertView, R.id.textview);
		TextView textview1 = ViewHolder.get(convertView, R.id.textView1);
		ImageView imageIcon = ViewHolder.get(convertView, R.id.imageIcon);

		// The label is shown or hidden on every bind, so a recycled row never carries a stale
		// status.
		if (mDatas.get(position).getIs_out() != null) {
			textview1.setVisibility(View.VISIBLE);
			if (mDatas.get(position).getIs_out().equals("0")) {
				textview1.setText("进行中");
				textview1.setBackgroundColor(mContext.getResources().getColor(
						R.color.green));
			} else {
				textview1.setText("已结束");
				textview1.setBackgroundColor(mContext.getResources().getColor(
						R.color.red));
			}
		} else {
			textview1.setVisibility(View.GONE);
		}
		textview.setText(mDatas.get(position).getGroup_name());
		setImage(imageIcon, mDatas.get(position).getImage());

		return convertView;
	}

}
