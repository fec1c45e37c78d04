/*
 * Renders each entry of a province, city or district wheel as a fixed-height, centred, single-line
 * black TextView showing the map's "name" value, and reuses the view the wheel passes back.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmerio.Widgets.TosGallery;

import java.util.List;
import java.util.Map;

/**
 * 省市区滚轮的适配器，每行显示 name。
 */
public class CitySelectAdapter extends MyBaseAdapter<Map<String, String>> {
	private int mHeight;

	public CitySelectAdapter(Context context, List<Map<String, String>> datas) {
		super(context, datas);
		// Row height is 40 dp converted to pixels once per adapter; at density 2.0 it is 80 px.
		mHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txtView = (TextView) convertView;
		if (txtView == null) {
			txtView = new TextView(mContext);
			// A width of -1 is the Android layout value for match parent; the height is mHeight,
			// so every wheel row has the same size.
			txtView.setLayoutParams(new TosGallery.LayoutParams(-1, mHeight));
			txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			txtView.setTextColor(Color.BLACK);
			txtView.setGravity(Gravity.CENTER);
			txtView.setSingleLine(true);
		}
		// Only the text changes on reuse; a map without a "name" key shows an empty row.
		txtView.setText(mDatas.get(position).get("name"));
		return txtView;
	}
}
