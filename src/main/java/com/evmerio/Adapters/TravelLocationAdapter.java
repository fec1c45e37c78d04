/*
 * Lists place search results, one row per TravelPOI_Model, with its name as the title and its
 * address below.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmerio.Models.TravelPOI_Model;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;

/**
 * 景点搜索结果：名称和地址。
 */
public class TravelLocationAdapter extends MyBaseAdapter<TravelPOI_Model> {

	public TravelLocationAdapter(Context context, List<TravelPOI_Model> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.travellocation_item, null);
		}
		TextView txtTitle = ViewHolder.get(convertView, R.id.txtTitle);
		TextView txtaddress = ViewHolder.get(convertView, R.id.txtaddress);
		// Both texts are set on every bind, so a recycled row never shows an earlier result's name
		// or address.
		txtTitle.setText(mDatas.get(position).getName());
		txtaddress.setText(mDatas.get(position).getAddress());
		return convertView;
	}
}
