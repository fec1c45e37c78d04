/*
 * Lists the goods of an order being submitted, where each item is a map with title, number, price
 * and imageurl keys. getView reuses a row when it can and shows the title, the quantity, the unit
 * price and the image. It then writes number multiplied by price as the line total. The handler
 * and type given to the constructor are only stored.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;
import java.util.Map;

public class OrderSubmitAdapter extends MyBaseAdapter<Map<String, String>> {

	private ImageView image;
	private Message msg;
	private Handler handler;
	private String type;
	private TextView txttitle;
	private TextView txtCount;
	private TextView txtprice;
	public OrderSubmitAdapter(Context context,
			List<Map<String, String>> datas,Handler handler,String type) {
		super(context, datas);
		this.handler=handler;
		this.type=type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent without attaching it gives the row the parent's layout
			// params.
			convertView = mInflater.inflate(R.layout.custom_orderlist_goods,
					parent, false);
		}
		txttitle=ViewHolder
				.get(convertView, R.id.txtTitle);
		image=ViewHolder
				.get(convertView, R.id.imageIcon);
		txtCount=ViewHolder.get(convertView, R.id.count_adjust_count);
		txtprice=ViewHolder.get(convertView, R.id.txtprice);
		TextView txt_combined=ViewHolder.get(convertView, R.id.txt_combined);
		txttitle.setText(mDatas.get(position).get(
				"title"));
		txtCount.setText("数量："+mDatas.get(position).get("number"));
		setImage(image,
				mDatas.get(position).get("imageurl"));
		txtprice.setText("单价："+mDatas.get(position).get("price"));
		// A missing or non-numeric number or price, such as "2.5" for number, skips the total, so
		// a recycled row keeps its previous total; with number 3 and price 2.5 the text is "7.5".
		try {
			int number=Integer.valueOf(mDatas.get(position).get("number"));
			Double price=Double.valueOf(mDatas.get(position).get("price"));
			txt_combined.setText(new StringBuilder().append(number*price).toString());
		} catch (Exception e) {
		}
		return convertView;
	}

}
