/*
 * Shows travels in rows with a name, a default image, a cleaned city list and a round user icon.
 * Tapping the icon opens SpaceActivity for that travel's author, and the icon's tag supplies the
 * row index at click time.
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

import com.evmerio.Models.Travel_Model;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;
import com.evmerio.app.SpaceActivity;

import java.util.List;

public class TuhuaAdapter extends MyBaseAdapter<Travel_Model> {
	public TuhuaAdapter(Context context, List<Travel_Model> datas) {
		// Passes 300 as the third MyBaseAdapter argument, which TuhuaInfoAdapter's constructor
		// names round.
		super(context, datas,300);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.tuhuaactivity_adapter_item, null);
		}
		
		ImageView defaultimage=ViewHolder.get(convertView, R.id.imageview);
		TextView view=ViewHolder.get(convertView, R.id.travel_datetime);
		TextView title=ViewHolder.get(convertView, R.id.traveltit);
		Button likebtn=ViewHolder.get(convertView, R.id.btn_Like);
		Button btncomment=ViewHolder.get(convertView, R.id.btn_Msg);
		ImageView usericon=ViewHolder.get(convertView, R.id.imagePhoto);
		TextView txtaddress=ViewHolder.get(convertView, R.id.txt_address);
		ProgressBar spinner=ViewHolder.get(convertView, R.id.loading);
		
		// Rows whose list or item is null keep whatever a recycled view last showed.
		if(mDatas!=null && mDatas.get(position)!=null){
			title.setText(mDatas.get(position).getTravel_name());
			setImagePressBar(defaultimage,mDatas.get(position).getDefaultimage(), spinner);
			// Stores the whole travel model on the image so code reading the tag gets the item.
			defaultimage.setTag(mDatas.get(position));
			
			// Strips brackets and the literal text "null"; "[Paris,null]" becomes "Paris,".
			txtaddress.setText(mDatas.get(position).getCity_list().replace("]", "").replace("[", "").replace("null", ""));
			
			//设置头像
			setImageRound(usericon,mDatas.get(position).getUsericon());
			// The listener parses this tag with Integer.valueOf, so the index must stay a plain
			// integer.
			usericon.setTag(position);

			usericon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(mContext , SpaceActivity.class);
					intent.putExtra("uid", mDatas.get(Integer.valueOf(v.getTag().toString())).getUid());
					intent.putExtra("username", mDatas.get(Integer.valueOf(v.getTag().toString())).getUserName());
					// The extras carry uid, username and index 0 to SpaceActivity.
					intent.putExtra("index", 0);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
