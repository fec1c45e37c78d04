/*
 * Binds DiscoveryListModel items to rows with an image, title, like count and price, and tags each
 * image with the item's id as an Integer. delItem and setIsShowDelete change adapter state and
 * then call notifyDataSetChanged, so the list rebinds.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerio.Models.DiscoveryListModel;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;

public class myDiscoveryAdapter extends MyBaseAdapter<DiscoveryListModel> {

	private int uid;
	private Handler handler;
	private boolean isShowDelete;
	private int positionDel;

	public myDiscoveryAdapter(Context context, List<DiscoveryListModel> datas, Handler handler, int uid) {
		super(context, datas);
		this.handler = handler;
		this.uid = uid;
	}

	/**
	 * Removal is by index, so position must match the list at call time; for example, removing
	 * index 2 from five items shifts items 3 and 4 down by one.
	 */
	public void delItem(int position, String id) {
		mDatas.remove(position);
		notifyDataSetChanged();
	}

	public void setIsShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_discovery_item, null);
		}
		ImageView imageView = ViewHolder.get(convertView, R.id.imagePhoto);
		TextView contentView = ViewHolder.get(convertView, R.id.txtTitle);
		TextView txtprice = ViewHolder.get(convertView, R.id.txtprice);
		TextView txtlike = ViewHolder.get(convertView, R.id.txtlike);

		setImage(imageView, mDatas.get(position).getImage());
		imageView.setTag(Integer.valueOf(mDatas.get(position).getId()));
		contentView.setText(mDatas.get(position).getTitle());
		txtlike.setText(mDatas.get(position).getLike_nums());
		// A null price means no price, as on the detail page; the sale price shown must be there too.
		if (mDatas.get(position).getPrice() != null && mDatas.get(position).getSaleprice() != null) {
			// Example: price 100 with a null sale price shows 暂无, while both present shows the
			// sale price's toString.
			txtprice.setText(mDatas.get(position).getSaleprice().toString());
		} else {
			txtprice.setText("暂无");
		}
		return convertView;
	}

}
