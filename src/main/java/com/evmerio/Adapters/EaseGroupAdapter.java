/*
 * Lists chat groups from the Easemob SDK, showing each group's name next to the same fixed round
 * avatar image. It reports three view types (first row, last row and the rest), and each type
 * inflates the same row layout.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.evmerio.Utils.LiudaImageLoader;
import com.evmerio.Utils.Utility;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;

public class EaseGroupAdapter extends ArrayAdapter<EMGroup>{

	private LayoutInflater inflater;
	
	public EaseGroupAdapter(Context context, int res, List<EMGroup> groups) {
		super(context, res, groups);
		inflater = LayoutInflater.from(context);
		LiudaImageLoader.getInstance().getDisplayImageOptions(Utility.px2dip(context, 300.0F));
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// A single item is type 0 because position 0 is checked before the last-row test; with 3
		// items the types are 0, 2, 1.
		return position == 0 ? 0 : (position == getCount() - 1 ? 1 : 2);
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
		    convertView = inflater.inflate(R.layout.row_group, null);
		}
		ImageView avatar =ViewHolder.get(convertView,R.id.avatar);
		TextView name =(TextView) convertView.findViewById(R.id.name);
		
		// getItem reads from the list handed to the ArrayAdapter constructor.
		EMGroup group = getItem(position);
		name.setText(group.getGroupName());
		LiudaImageLoader.getInstance().setImageRound("drawable://2130837855", avatar);
		return convertView;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

}
