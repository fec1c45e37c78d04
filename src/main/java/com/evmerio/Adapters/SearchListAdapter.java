/*
 * Binds search results to rows that show a title, an image loaded with a progress spinner, a city
 * list stripped of brackets and "null" text, and a rounded user icon. Tapping the icon opens
 * SpaceActivity for that result's user.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmerio.Models.Search_Trave_Model;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;
import com.evmerio.app.SpaceActivity;

import java.util.List;

public class SearchListAdapter extends MyBaseAdapter<Search_Trave_Model> {

	public SearchListAdapter(Context context, List<Search_Trave_Model> datas) {
		super(context, datas);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is rebound in full below; ViewHolder.get looks up each child view by its
		// id.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tuhuaactivity_adapter_item,
					null);
		}
		 ImageView defaultimage = ViewHolder.get(convertView, R.id.imageview);
		 TextView datetime = ViewHolder.get(convertView, R.id.travel_datetime);
		 TextView title = ViewHolder.get(convertView, R.id.traveltit);
		
		 Button likeButton=ViewHolder.get(convertView, R.id.btn_Like);
		 Button msgButton =ViewHolder.get(convertView, R.id.btn_Msg);
		 ImageView usericon=ViewHolder.get(convertView, R.id.imagePhoto);
		 TextView txtaddress=ViewHolder.get(convertView,R.id.txt_address);
		
		 ProgressBar  spinner = ViewHolder.get(convertView,R.id.loading);
		title.setText(mDatas.get(position).getTitle());
		setImagePressBar(defaultimage, mDatas.get(position).getUrl(),spinner);
		defaultimage.setTag(mDatas.get(position));
		// Strips every '[' and ']' and every "null" from the city list, so "[Rome, Milan]" becomes
		// "Rome, Milan".
		txtaddress.setText(mDatas.get(position).getCity_list().replace("]", "").replace("[", "").replace("null", ""));
		setImageRound(usericon, mDatas.get(position).getIcon());
	  
	   // The position is stored on the icon so the shared click listener can find the matching
	   // item when the icon is clicked.
	   usericon.setTag(position);
		usericon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						SpaceActivity.class);
				// The tag is parsed back into an index, and the user id and name at that index
				// become extras, with index always 0.
				intent.putExtra("uid", mDatas.get(Integer.valueOf(v.getTag().toString())).getUid());
				intent.putExtra("username", mDatas.get(Integer.valueOf(v.getTag().toString())).getUser_name());
				intent.putExtra("index", 0);
				mContext.startActivity(intent);
			}
		});
	   
	
	   
	    return convertView;

	}

}
