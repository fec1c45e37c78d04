/*
 * Lists travel entries with a title, a cover image loaded alongside a progress spinner, the
 * traveller's round avatar and a city line cleaned from the city list string. Tapping the avatar
 * opens the traveller's space screen. Tapping anywhere else on the row opens the travel detail
 * screen, with the entry's fields passed as intent extras.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmerio.Models.Travel_Model;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;
import com.evmerio.app.SpaceActivity;
import com.evmerio.app.TuhuaInfo;

import java.util.List;

public class IndexTravelAdapter extends MyBaseAdapter<Travel_Model> {
	public IndexTravelAdapter(Context context, List<Travel_Model> datas, int round) {
		super(context, datas, round);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					com.evmerio.app.R.layout.indextravel_adapter_item, null);
		}

		ImageView defaultimage = ViewHolder.get(convertView,
				com.evmerio.app.R.id.imageview);
		TextView view = ViewHolder.get(convertView,
				com.evmerio.app.R.id.travel_datetime);
		TextView title = ViewHolder.get(convertView,
				com.evmerio.app.R.id.traveltit);
		Button likeButton = ViewHolder.get(convertView,
				com.evmerio.app.R.id.btn_Like);
		Button msgButton = ViewHolder.get(convertView,
				com.evmerio.app.R.id.btn_Msg);
		ImageView usericon = ViewHolder.get(convertView,
				com.evmerio.app.R.id.imagePhoto);
		TextView txtaddress = ViewHolder.get(convertView,
				com.evmerio.app.R.id.txt_address);

		ProgressBar spinner = ViewHolder.get(convertView,
				com.evmerio.app.R.id.loading);

		title.setText(mDatas.get(position).getTravel_name());
		setImagePressBar(defaultimage, mDatas.get(position).getDefaultimage(),
				spinner);

		// Strips brackets and the literal "null" from the city list text: "[Rome, Milan]" becomes
		// "Rome, Milan" and "[null]" becomes empty.
		String address = mDatas.get(position).getCity_list()
				.replace("]", "").replace("[", "").replace("null", "");

		// The address is shown only when something remains after stripping, and hidden otherwise.
		if (!TextUtils.isEmpty(address)) {
			txtaddress.setVisibility(View.VISIBLE);
			txtaddress.setText(address);
		} else {
			txtaddress.setVisibility(View.GONE);
		}

		setImageRound(usericon, mDatas.get(position).getUsericon());
		// The avatar keeps its position so its click handler reads the entry from the list at
		// click time.
		usericon.setTag(position);
		usericon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SpaceActivity.class);
				intent.putExtra("uid",
						mDatas.get(Integer.valueOf(v.getTag().toString())).getUid());
				intent.putExtra("username",
						mDatas.get(Integer.valueOf(v.getTag().toString())).getUserName());
				intent.putExtra("index", 0);
				mContext.startActivity(intent);
			}
		});
		
		// The row listener instead captures the model bound now; each rebind replaces the old
		// listener with a new one.
		final Travel_Model tmodel=mDatas.get(position);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TuhuaInfo.class);
				intent.putExtra("touid", tmodel.getUid());
				intent.putExtra("username", tmodel.getUserName());
				intent.putExtra("travel_id", tmodel.getTravel_id());
				intent.putExtra("travel_title", tmodel.getTravel_name());
				intent.putExtra("travel_description",tmodel.getTravel_description());
				intent.putExtra("travel_defaultimage",tmodel.getDefaultimage());
				// The raw city list string is passed, brackets and all, not the cleaned address
				// shown in the row.
				intent.putExtra("citylist",tmodel.getCity_list());
				intent.putExtra("tuanid", tmodel.getTuanid());
				intent.putExtra("product_title",tmodel.getProduct_title());
				intent.putExtra("product_url",tmodel.getProduct_url());
				intent.putExtra("supplier_name",tmodel.getSupplier_name());
				intent.putExtra("share_url",tmodel.getShare_url());
				intent.putExtra("usericon", tmodel.getUsericon());
				intent.putExtra("lat", tmodel.getLatitude());
				intent.putExtra("lon", tmodel.getLongitude());
				intent.putExtra("zoom", tmodel.getZoom());
				mContext.startActivity(intent);
				
			}
		});

		return convertView;
	}
}
