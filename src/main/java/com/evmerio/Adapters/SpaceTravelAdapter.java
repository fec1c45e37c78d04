/*
 * Binds Travel_Model items into mytravels_adapter_item rows showing the picture, the start date
 * converted by MyCalendar.datetime2Date and the trip name. The like and comment counters are fixed
 * at "0" and the sync button is hidden. removeItem drops one item by position and refreshes the
 * list.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerio.Models.Travel_Model;
import com.evmerio.Utils.MyCalendar;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;

//我的旅程
public class SpaceTravelAdapter extends MyBaseAdapter<Travel_Model>
{
	
	public SpaceTravelAdapter(Context context,List<Travel_Model> list)
	{
		super(context, list);
	}
	
	public void removeItem(int position)
	{
		// List.remove(int) throws IndexOutOfBoundsException for a position outside the list.
		mDatas.remove(position);
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.mytravels_adapter_item, null);
		} 
		
		//图片
		final ImageView defaultimage=ViewHolder.get(convertView, R.id.imageview);
		//攻略时间
		TextView day=ViewHolder.get(convertView, R.id.travel_datetime);
		//攻略标题
		TextView title=ViewHolder.get(convertView, R.id.traveltit);
		//喜欢量
		Button likebtn=ViewHolder.get(convertView, R.id.btn_Like);
		//评论量	
		Button comment=ViewHolder.get(convertView, R.id.btn_Msg);
		//同步&删除
		Button syn=ViewHolder.get(convertView, R.id.btn_syn);
		// The button is hidden on every bind, so recycled rows never show it.
		syn.setVisibility(View.GONE);
		
		setImage(defaultimage, mDatas.get(position).getDefaultimage());
		day.setText(MyCalendar.datetime2Date(mDatas.get(position).getTravel_start()));
		title.setText(mDatas.get(position).getTravel_name());
		likebtn.setText("0");
		comment.setText("0");
		
		return convertView;
	}
	
}
