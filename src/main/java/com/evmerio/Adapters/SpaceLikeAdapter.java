/*
 * Shows liked items as an image with its description. A tap on an image opens ImageBrowse with a
 * copy of the whole list and the tapped position.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerio.Models.Node_Model;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.ImageBrowse;
import com.evmerio.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 喜欢的图片网格：图片和描述，点图片进入 ImageBrowse 浏览这一组。
 */
public class SpaceLikeAdapter extends MyBaseAdapter<Node_Model> {

	public SpaceLikeAdapter(Context context, List<Node_Model> datas) {
		super(context, datas);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.space_like_item, null);
		}
		ImageView imagePhoto = ViewHolder.get(convertView, R.id.imagePhoto);
		TextView txtdesc = ViewHolder.get(convertView, R.id.txtdesc);
		Node_Model model = mDatas.get(position);
		setImage(imagePhoto, model.getImageuri());
		txtdesc.setText(model.getDescription());
		imagePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImageBrowse.class);
				// The list is copied into an ArrayList so it can travel as a Serializable extra,
				// which needs Node_Model to be Serializable too.
				intent.putExtra("list", new ArrayList<Node_Model>(mDatas));
				// position is final, so the listener, which is rebuilt on every bind, carries this
				// row's index.
				intent.putExtra("index", position);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
