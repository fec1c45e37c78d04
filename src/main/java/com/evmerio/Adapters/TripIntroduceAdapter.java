/*
 * Shows template trip nodes, each with a day label, a description and an optional image loaded
 * with a progress spinner. The constructor records the first index of each days value, and getView
 * shows the day header only on that row.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmerio.Models.Trip_introduce;
import com.evmerio.Utils.MyCalendar;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripIntroduceAdapter extends MyBaseAdapter<Trip_introduce.TripNode> {

	/**
	 * Maps each days value to the first index holding it; for days "1","1","2" it becomes
	 * {"1":0,"2":2}, so headers appear at positions 0 and 2.
	 */
	private Map<String , Integer> maps = new HashMap<String , Integer>();
	public TripIntroduceAdapter(Context context, List<Trip_introduce.TripNode> datas) {
		super(context, datas);

		for (int i = 0 ; i < datas.size() ; i ++){
			if(!maps.containsKey(datas.get(i).getDays())){
				maps.put(datas.get(i).getDays(),i);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			convertView = mInflater.inflate(R.layout.traveltemplate_item, null);
		}

		LinearLayout toplayout=ViewHolder.get(convertView, R.id.travel_item_top);
        TextView day=ViewHolder.get(convertView, R.id.travel_node_day);
        TextView view=ViewHolder.get(convertView, R.id.travel_item_top_date);
		ImageView defaultimage=ViewHolder.get(convertView, R.id.imageview);
		TextView title=ViewHolder.get(convertView, R.id.travel_node_description);
		ProgressBar spinner=ViewHolder.get(convertView, R.id.loading);

		// Integer.equals compares values, so the header shows only when this position is the
		// recorded first index of its day.
		if(maps.get(mDatas.get(position).getDays()).equals(position)){
			toplayout.setVisibility(View.VISIBLE);
		}
		else
			toplayout.setVisibility(View.GONE);
		
		// Only an exact empty string hides the image; any other value, null included, goes to
		// setImagePressBar.
		if("".equals(mDatas.get(position).getImage())){
			defaultimage.setVisibility(View.GONE);
		}else{
			defaultimage.setVisibility(View.VISIBLE);
			setImagePressBar(defaultimage, mDatas.get(position).getImage(), spinner);
		}
		// Fills the R.string.txt_djt format with the days value, then appends two spaces and the
		// creation time passed through MyCalendar.Date2DateStamp.
		day.setText(String.format(mContext.getResources().getString(R.string.txt_djt), mDatas.get(position).getDays())+"  "+MyCalendar.Date2DateStamp(mDatas.get(position).getCreate_time()));
		title.setText(mDatas.get(position).getDescription());
		return convertView;
	}

}
