/*
 * Binds user search results to rows showing each user's icon image and username.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerio.Models.UserModel;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;

public class SearchUserAdapter extends MyBaseAdapter<UserModel> {

	public SearchUserAdapter(Context context, List<UserModel> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_user_item, null);
		}

		ImageView imagePhoto  = ViewHolder.get(convertView, R.id.imagePhoto);
		TextView txtUserName = ViewHolder.get(convertView, R.id.txtUserName);
		 
		// The icon address is stored as the view's tag and read back through the tag to load the
		// image.
		imagePhoto.setTag(mDatas.get(position).getIcon());
		setImage(imagePhoto, imagePhoto.getTag().toString());
	
		txtUserName.setText(mDatas.get(position).getUsername());
		return convertView;
	}

}
