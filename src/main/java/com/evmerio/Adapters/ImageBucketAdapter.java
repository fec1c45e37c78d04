/*
 * Fills one album row per ImageBucket with the bucket's name, a cover taken from its first image
 * and its count. Every view is set on both branches, so a recycled row never keeps the previous
 * bucket's cover or number.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerio.Models.ImageBucket;
import com.evmerio.Models.ImageItem;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;

/**
 * 相册（图片文件夹）列表：封面、文件夹名和张数。没有图片的项（如“拍照”）显示加号图标。
 */
public class ImageBucketAdapter extends MyBaseAdapter<ImageBucket> {

	public ImageBucketAdapter(Context context, List<ImageBucket> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_bucket_item, null);
		}
		ImageView image = ViewHolder.get(convertView, R.id.image);
		TextView name = ViewHolder.get(convertView, R.id.name);
		TextView count = ViewHolder.get(convertView, R.id.textview);
		ImageBucket bucket = mDatas.get(position);
		name.setText(bucket.bucketName);
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageItem item = bucket.imageList.get(0);
			String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
			setImage(image, "file://" + path);
			count.setText(String.valueOf(bucket.count));
		} else {
			// An empty or null image list shows the add-picture drawable, given by resource id,
			// and clears the count text.
			setImage(image, "drawable://" + R.drawable.icon_addpic_unfocused);
			count.setText("");
		}
		return convertView;
	}
}
