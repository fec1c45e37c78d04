/*
 * Lists template travel nodes from string maps with the keys days, description and image, and
 * shows a day header only above the first row of each day. The constructor records in maps the
 * first index of each day value, and getView compares the row position against it. Ticked rows are
 * kept as position strings in the public checkboxlist, so other code can read the selection.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerio.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateToTravelAdapter extends MyBaseAdapter<Map<String, String>>
{
	/**
	 * The row currently being bound; each getView call overwrites it.
	 */
	private Map<String, String> item;
	/**
	 * Maps each day value to the position of its first row.
	 */
	private Map<String, Integer> maps=new HashMap<String, Integer>();
	public List<String> checkboxlist=new ArrayList<String>();
	
	
	public TemplateToTravelAdapter(Context context,List<Map<String, String>> datas)
	{
		super(context,datas);
		
		// 记录每一天第一次出现的位置
		for (int i = 0;i <mDatas.size(); i++)
		{
			
			// For example, days ["1","1","2"] give {"1":0, "2":2}, so only rows 0 and 2 show a
			// header.
			if(!maps.containsKey(mDatas.get(i).get("days")))
			{
				maps.put(mDatas.get(i).get("days"), i);
			}
			
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		item=mDatas.get(position);
		ViewHolder holder;
		// The holder is stored in the row's tag, so recycled rows skip findViewById.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.templatetotravel_adapter_item, null);

			holder=new ViewHolder();
			holder.toplayout=(LinearLayout)convertView.findViewById(R.id.travel_item_top);
			holder.day=(TextView)convertView.findViewById(R.id.travel_node_day);
			holder.dateview=(TextView)convertView.findViewById(R.id.travel_item_top_date);
			holder.defaultimage=(ImageView)convertView.findViewById(R.id.imageview);
			holder.title=(TextView)convertView.findViewById(R.id.travel_node_description);
			
			holder.checkbox=(CheckBox) convertView.findViewById(R.id.mycheckbox);
			convertView.setTag(holder);
		} 
		else
		{
			holder=(ViewHolder)convertView.getTag();
		
		}
		
		
		holder.day.setText("第"+item.get("days")+"天");
		holder.toplayout.setTag(item.get("days"));
		
			holder.title.setVisibility(View.VISIBLE);
		
		holder.title.setText(item.get("description"));
		holder.checkbox.setTag(position);
		
		// The Integer from maps is compared with the boxed position; every row's day must have
		// been seen by the constructor, or get returns null.
		if(maps.get(item.get("days")).equals(position))
		{
			holder.toplayout.setVisibility(View.VISIBLE);
			
		}
		else
		{
			holder.toplayout.setVisibility(View.GONE);
			
		}
		
		
		// The image is hidden when the key is missing or its value is empty.
		if(item.containsKey("image") && !item.get("image").equals(""))
		{
			holder.defaultimage.setVisibility(View.VISIBLE);
			setImage(holder.defaultimage, item.get("image"));
		}
		else
		{
			holder.defaultimage.setVisibility(View.GONE);
		}
		
		//如果列表中有包含就打钩
		
		if(checkboxlist.contains(position+""))
		{
			holder.checkbox.setChecked(true);
		}
		else
		{
			holder.checkbox.setChecked(false);
		}
		
		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Object index=buttonView.getTag();
				if(isChecked)
				{
					// The guard keeps each position in the list at most once.
					if(!checkboxlist.contains(buttonView.getTag()+""))
					{
						checkboxlist.add(buttonView.getTag()+"");
					}
				}
				else
				{
					if(checkboxlist.contains(buttonView.getTag()+""))
					{
						checkboxlist.remove(buttonView.getTag()+"");
					}
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Holds the views looked up for one row, kept in that row's tag for reuse.
	 */
	public class ViewHolder
	{
		LinearLayout toplayout;
		TextView dateview;
		TextView day;
		TextView title;
		ImageView defaultimage;
		
		TextView address;
		Button likebtn;
		Button btncomment;
		CheckBox checkbox;
	}

}
