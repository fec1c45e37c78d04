/*
 * Lists found items from string maps keyed by image, icon, title, price, id, uid and username.
 * Each row shows the item photo, the poster's round icon, a title and a price. Tapping the photo
 * opens the item detail screen, and tapping the icon opens the poster's space screen.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.Discover_detailed;
import com.evmerio.app.R;
import com.evmerio.app.SpaceActivity;

import java.util.List;
import java.util.Map;

public class FoundListAdapter extends MyBaseAdapter<Map<String, String>> {

	public FoundListAdapter(Context context, List<Map<String, String>> datas) {
		super(context, datas, 300);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching applies the parent's layout params to
			// the row.
			convertView = mInflater.inflate(R.layout.found_list_item, parent,
					false);
		}
		ImageView imagePhoto = ViewHolder.get(convertView, R.id.imagePhoto);
		ImageView imageIcon = ViewHolder.get(convertView, R.id.imageIcon);

		TextView txtTitle = ViewHolder.get(convertView, R.id.txtTitle);
		TextView txtprice = ViewHolder.get(convertView, R.id.txtprice);
		TextView txtprice1 = ViewHolder.get(convertView, R.id.txtprice1);

		setImage(imagePhoto, mDatas.get(position).get("image"));
		setImageRound(imageIcon, mDatas.get(position).get("icon"));
		txtTitle.setText(mDatas.get(position).get("title"));
		// An empty price or the literal text "null" puts the placeholder in txtprice1 and clears
		// txtprice; otherwise it is the reverse, so a recycled row never shows both.
		if (mDatas.get(position).get("price").equals("")
				|| mDatas.get(position).get("price").equals("null")) {
			txtprice1.setText("暂无");
			txtprice.setText("");
		} else {
			txtprice1.setText("");
			txtprice.setText(mDatas.get(position).get("price"));
		}
		imagePhoto.setTag(mDatas.get(position).get("id"));
		// The icon stores its position so the click handler looks up uid and username in the list
		// at click time.
		imageIcon.setTag(position);

		imagePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,Discover_detailed.class);
				intent.putExtra("id",v.getTag().toString());
				intent.putExtra("type","1");
				mContext.startActivity(intent);
			}
		});

		imageIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SpaceActivity.class);
				intent.putExtra("uid",
						mDatas.get(Integer.valueOf(v.getTag().toString())).get("uid"));
				intent.putExtra("username",
						mDatas.get(Integer.valueOf(v.getTag().toString())).get("username"));
				// Index 2 is passed here, whereas the other adapters that open this screen pass 0.
				intent.putExtra("index", 2);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

}
