package com.evmerio.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerio.Models.NearUserModel;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;

public class NearUserAdapter extends MyBaseAdapter<NearUserModel> {
	public NearUserAdapter(Context context, List<NearUserModel> datas, int round) {
		super(context, datas, round);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.near_layout_item, null);
		}
		ImageView imagePhoto = ViewHolder.get(convertView,
				R.id.imagePhoto);
		TextView txtUserName = ViewHolder.get(convertView,
				R.id.txtUserName);
		TextView txtdistance = ViewHolder.get(convertView,
				R.id.txtdistance);
		TextView txtTitle = ViewHolder.get(convertView,
				R.id.txtTitle);
		setImageRound(imagePhoto, mDatas.get(position).getIcon());
		txtUserName.setText(mDatas.get(position).getUser_name());
		txtdistance.setText(mDatas.get(position).getSquare());
		// The intro is shown only when it is neither empty nor the literal text "null"; else it is hidden.
		// getMy_intro must not return null, since equals is called on it.
		if (!mDatas.get(position).getMy_intro().equals("")
				&& !mDatas.get(position).getMy_intro().equals("null")) {
			txtTitle.setVisibility(View.VISIBLE);
			txtTitle.setText(mDatas.get(position).getMy_intro());
		} else {
			txtTitle.setVisibility(View.GONE);
		}
		return convertView;
	}
}
