/*
 * Binds DiscoveryListModel items into a caller-chosen layout for a staggered grid. Each cell shows
 * a photo, title, like count, price text or "暂无", and a round avatar. Tapping the photo opens
 * Discover_detailed for the item id, and tapping the avatar opens SpaceActivity for that item's
 * uid and username.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerio.Models.DiscoveryListModel;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.Discover_detailed;
import com.evmerio.app.R;
import com.evmerio.app.SpaceActivity;

import java.util.List;

/**
 * 
 * 瀑布流自定义类
 * @DiscoveryListModel 列表数据模型集合
 * @mContext            上下文对象,通过BaseAdapter传递
 * @res                 资源文件
 */
public class StaggeredAdapter extends MyBaseAdapter<DiscoveryListModel>
{

	
	/**
	 * The layout resource inflated for each new cell, so one adapter can serve different item
	 * layouts as long as they contain the ids looked up in getView.
	 */
	private int res;

	
	
	public StaggeredAdapter(Context context,List<DiscoveryListModel> list,int res)
	{
		//构造自定义的适配器
		super(context, list, 300);
		this.res=res;
	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		if (convertView == null)
		{
			convertView = mInflater.inflate(res, null);
		} 
		
		RelativeLayout reprice=ViewHolder.get(convertView, R.id.relative_price);
		
		ImageView imageView = ViewHolder.get(convertView, R.id.imagePhoto);
		ImageView imageIcon=ViewHolder.get(convertView, R.id.imageIcon);
		
		TextView contentView = ViewHolder.get(convertView, R.id.txtTitle);
		TextView txtprice=ViewHolder.get(convertView, R.id.txtprice);
		TextView txtlike=ViewHolder.get(convertView, R.id.txtlike);
		
		setImage(imageView, mDatas.get(position).getImage());
	
		// The item id stored here is what the photo's click listener sends as the "id" extra.
		imageView.setTag(mDatas.get(position).getId());
		contentView.setText(mDatas.get(position).getTitle());
		txtlike.setText(mDatas.get(position).getLike_nums());
		
		//判断价格是否存在
		if(mDatas.get(position).getPrice()!=null)
			txtprice.setText(mDatas.get(position).getSaleprice().toString());
		else
		{
			txtprice.setText("暂无");
		}
		//赋值圆形头像
		setImageRound(imageIcon, mDatas.get(position).getIcon());
		// The avatar carries the position rather than the user, so the listener reads uid and
		// username from mDatas at tap time.
		imageIcon.setTag(position);
		
		/**
		 * 点击图片查看详情
		 */
		imageView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(mContext,Discover_detailed.class);
				intent.putExtra("id", v.getTag().toString());
				intent.putExtra("type", "1");
				mContext.startActivity(intent);
			}
		});
		/**
		 * 点击圆形头像
		 * 看谁的分享
		 */
		imageIcon.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(mContext,SpaceActivity.class);
				intent.putExtra("uid", mDatas.get(Integer.valueOf(v.getTag().toString())).getUid());
				intent.putExtra("username", mDatas.get(Integer.valueOf(v.getTag().toString())).getUsername());
				intent.putExtra("index", 2);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}


}
