/*
 * Binds one comment map per row: content and create_time go into the text views, and the image is
 * shown only when the "image" value is non-empty.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;
import java.util.Map;

/**
 * 我的评论列表：每行显示 content、create_time，有 image 时显示图片。
 */
public class MyCommentAdapter extends MyBaseAdapter<Map<String, String>> {

	public MyCommentAdapter(Context context, List<Map<String, String>> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_comment_item, null);
		}
		ImageView image = ViewHolder.get(convertView, R.id.imagePhoto);
		TextView txtdesc = ViewHolder.get(convertView, R.id.txtdesc);
		TextView txttime = ViewHolder.get(convertView, R.id.txttime);
		Map<String, String> item = mDatas.get(position);
		txtdesc.setText(item.get("content"));
		txttime.setText(item.get("create_time"));
		String url = item.get("image");
		// Visibility is set on both branches because rows are recycled. Without this, a row that
		// once showed a picture would keep it visible for a comment that has none.
		if (url != null && url.length() > 0) {
			image.setVisibility(View.VISIBLE);
			setImage(image, url);
		} else {
			image.setVisibility(View.GONE);
		}
		return convertView;
	}
}
