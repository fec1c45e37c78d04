/*
 * Binds comment entries to list rows: each row shows the commenter's rounded avatar, name, a star
 * rating taken from the grade, the comment text and its creation time. A row handed back by the
 * list is reused, and a new one is inflated only when none is given. Adding items at the end or
 * the top is left entirely to the base adapter.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evmerio.Models.CommnetDiscoveryModel;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;

public class CommnetDiscoveryAdpater extends MyBaseAdapter<CommnetDiscoveryModel> {
	public CommnetDiscoveryAdpater(Context context,
			List<CommnetDiscoveryModel> datas, int round) {
		super(context, datas, round);
	}

	@Override
	public void addItemLast(List<CommnetDiscoveryModel> datas) {
		super.addItemLast(datas);
	}

	@Override
	public void addItemTop(List<CommnetDiscoveryModel> datas) {
		super.addItemTop(datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; the list attaches the row itself after getView returns.
			convertView = mInflater.inflate(R.layout.commnet_discovery_item,
					null);
		}
		ImageView imgPhoto = ViewHolder.get(convertView, R.id.imagePhoto);
		TextView txtName = ViewHolder.get(convertView, R.id.txtUserName);
		RatingBar ratbat = ViewHolder.get(convertView, R.id.ratbat_evaluation);
		TextView txt_comments = ViewHolder
				.get(convertView, R.id.txt_comments);
		TextView txttime=ViewHolder.get(convertView, R.id.txttime);
		setImageRound(imgPhoto, mDatas.get(position).getAvatar());
		txtName.setText(mDatas.get(position).getUsername());
		// The grade is converted with Float.valueOf because setRating takes a float.
		ratbat.setRating(Float.valueOf(mDatas.get(position).getGrade()));
		txt_comments.setText(mDatas.get(position).getContent());
		txttime.setText(mDatas.get(position).getCreate_time());
		return convertView;
	}

}
