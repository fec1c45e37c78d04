/*
 * Lists discovery types by name and highlights one selected row with the top bar background and
 * white text, while the other rows get a white background. The index set through setSelection is
 * read only while rows are bound, so a change shows up on the next redraw.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmerio.Models.DiscoveryTypeModel;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;

public class DiscoveryTypeAdapter extends MyBaseAdapter<DiscoveryTypeModel> {


	private Handler mHandler;
	/**
	 * -1 highlights no row.
	 */
	private int selectedPosition =-1;
	
	public DiscoveryTypeAdapter(Context context,Handler handler,List<DiscoveryTypeModel> list){
		super(context, list);
	}
	public DiscoveryTypeAdapter(Context context,List<DiscoveryTypeModel> list){
		super(context, list);
	}
	 public void setSelection(int position) {
		 this.selectedPosition = position;
       }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(com.evmerio.app.R.layout.discovery_type_item,null);
		}
		TextView text=ViewHolder.get(convertView, R.id.txt_disType);
		text.setText(mDatas.get(position).getName());
		// The type's id is kept in the tag so it can be read back from the view.
		text.setTag(mDatas.get(position).getId());
		// Both branches set colors, so a recycled row never keeps a previous highlight.
		if(position==selectedPosition) {
			text.setBackgroundColor(mContext.getResources().getColor(R.color.top_bg));
			text.setTextColor(mContext.getResources().getColor(R.color.white));
		
			
		} else {
			text.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			text.setTextColor(mContext.getResources().getColor(R.color.discover_search_font));
		}
		
		return convertView;
	}
}
