/*
 * Shows a grid of locally chosen photo paths followed by an add tile, with the photos capped at
 * eight. getCount adds one slot for the add tile until the list holds eight. getView draws the add
 * icon in the slot whose position equals the list size and loads every other slot from its file
 * path.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evmerio.Utils.LiudaImageLoader;
import com.evmerio.app.R;

import java.util.List;

public class DiscoveryPhotoAdapter extends MyBaseAdapter<String> {

	public DiscoveryPhotoAdapter(Context context, List<String> datas) {
		super(context, datas);
	}

	@Override
	public int getCount() {
		// With 3 paths there are 4 tiles, the last being the add tile; with 8 paths there are 8
		// tiles and no add tile.
		return mDatas.size() == 8 ? mDatas.size() : mDatas.size() + 1;
	}

	public void addMoreData(List<String> datas) {
		for (int i = 0; i < datas.size(); i++) {

			String itemPath = datas.get(i);
			// Repeats within the incoming batch are skipped too, since each added path is seen by
			// later contains checks.
			if (!mDatas.contains(itemPath)) {
				mDatas.add(itemPath);
			}
		}
	}

	public List<String> getImage() {
		// Returns the adapter's own list, not a copy.
		return mDatas;
	}

	public class ViewHolder {
		ImageView imageview;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.found_photo_gridview, null);
			holder = new ViewHolder();
			holder.imageview = (ImageView) convertView.findViewById(R.id.imagePhoto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.imageview.setTag(position);
		if (Integer.valueOf(holder.imageview.getTag().toString()) == mDatas
				.size()) { 
			holder.imageview.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.icon_addpic_focused));
			if (position == 8) {
				holder.imageview.setVisibility(View.GONE);
			}
		} else {
			LiudaImageLoader.getInstance().setImage(
					"file:///" + mDatas.get(position), holder.imageview);
		}
		return convertView;
	}

}
