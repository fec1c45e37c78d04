package com.evmerio.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmerio.Models.OrderList;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;

public class MyOrderAdapter extends MyBaseAdapter<OrderList>{

	public MyOrderAdapter(Context context, List<OrderList> datas) {
		super(context,datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_order_item, null);
		} 
		TextView txt_merchants=ViewHolder.get(convertView,R.id.txt_merchants);
		TextView txtprice=ViewHolder.get(convertView,R.id.txtprice);
		// Texts are set only when the order has items; the first item supplies the merchant name
		// shown for the whole order. Without items a recycled row is cleared.
		List<OrderList.OrderItem> item=mDatas.get(position).getItems();
		if (item!=null && item.size()>0) {
			txt_merchants.setText(item.get(0).getUser_name());
			txtprice.setText(mContext.getResources().getString(R.string.one_goods_combined)+mDatas.get(position).getTotal_price());
		} else {
			txt_merchants.setText("");
			txtprice.setText("");
		}
		return convertView;
	}
	
}
