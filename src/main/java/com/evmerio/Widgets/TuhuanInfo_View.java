/*
 * Binds one TuhuaInfo_Model node into this already-inflated layout. SetData finds child views by
 * id, rebuilds image_pool with one inflated row per image, and fills in the description, like and
 * comment counts. Every tap is forwarded to the adapter's OnViewItemClickLisenter with a type
 * constant from TuhuaInfoAdapter, plus either an id or the image or node model. setLikeIcon writes
 * the shared img_left field, which the next setCompoundDrawables call reads, so each pair must
 * stay in that order. The per-image fields point only to the last row once the loop ends.
 */
package com.evmerio.Widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerio.Adapters.TuhuaInfoAdapter;
import com.evmerio.Models.TuhuaImage_Model;
import com.evmerio.Models.TuhuaInfo_Model;
import com.evmerio.Utils.CharUtils;
import com.evmerio.Utils.LiudaImageLoader;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

public class TuhuanInfo_View extends LinearLayout implements View.OnClickListener {
	
	private TextView descriptionview;
	private LinearLayout imagepool;
	private TuhuaInfo_Model model;
	private TuhuaInfoAdapter.OnViewItemClickLisenter itemclicklistener;
	private Drawable img_left;
	/**
	 * Resolved during construction so setLikeIcon can load drawables without looking up resources
	 * each time.
	 */
	private Resources res=getResources();
	private LiudaImageLoader imageloader;
	private Button btn_like;
	private Button btn_comment;
	private View imagelayout;
	private TextView image_description;
	private Button btn_image_like;
	private Button btn_image_comment;
	private ImageView image;
	private ProgressBar progressbar;

	public TuhuanInfo_View(Context context) {
		super(context);
	}
	public TuhuanInfo_View(Context context,AttributeSet attrs){
		super(context,attrs);
		// Only this constructor sets imageloader, which SetData needs for every image row.
		imageloader=LiudaImageLoader.getInstance();
	}
	public TuhuanInfo_View(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
	}
	public void SetData(final TuhuaInfo_Model model,TuhuaInfoAdapter.OnViewItemClickLisenter l){
		this.model=model;
		itemclicklistener=l;
		// Looks the views up inside this view itself, so the inflated layout must contain these
		// ids.
		descriptionview=ViewHolder.get(this, R.id.node_description);
		imagepool=ViewHolder.get(this, R.id.image_pool);
		btn_like=ViewHolder.get(this, R.id.btn_Like);
		btn_comment=ViewHolder.get(this, R.id.btn_comment);
		// Cleared first so binding the same view to another model replaces the image rows instead
		// of adding to them.
		imagepool.removeAllViews();
		
		// A null or empty image list adds no rows and binds only the node description and buttons.
		if (model.getImagelist()!=null&&model.getImagelist().size()>0) {
			for (final TuhuaImage_Model item:model.getImagelist()) {
				imagelayout=LayoutInflater.from(getContext()).inflate(R.layout.tuhuainfo_activity_adapter_image, null);
				image=ViewHolder.get(imagelayout,R.id.tuhuainfo_image);
				// Each image is sized in pixels from the model's width and height before loading,
				// so the row's height is fixed while the image loads.
				image.setLayoutParams(new RelativeLayout.LayoutParams(item.getImage_width(),item.getImage_height()));
				progressbar=ViewHolder.get(imagelayout,R.id.loading);
				btn_image_like=ViewHolder.get(imagelayout, R.id.btn_Like);
				btn_image_comment=ViewHolder.get(imagelayout, R.id.btn_comment);
				image_description=ViewHolder.get(imagelayout, R.id.tuhuainfo_image_description);
				imageloader.setImagePressBar(image, item.getImage(),progressbar);
				// The description row is hidden when empty, but its text is still set through
				// ConvertString.
				if (!CharUtils.getInstance().notnullOrempty(item.getDescription())) {
					image_description.setVisibility(View.GONE);
				}
				image_description.setText(CharUtils.getInstance().ConvertString(item.getDescription()));
				imagepool.addView(imagelayout);
				
				/*图片*/
				btn_image_comment.setTag(model.getAddress());
				// The comment button carries the node's address as its tag; its text is the
				// image's comment count.
				btn_image_comment.setText(""+item.getComment_nums());
				// An image tap reports the image id, while the like and comment taps report 0 and
				// pass the image model itself.
				final int imageidx=item.getId();
				
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(itemclicklistener!=null){
							itemclicklistener.ItemClick(v, TuhuaInfoAdapter.ITEM_IMG,imageidx,null);
						}
					}
				});
				
				// Picks the on or off drawable into img_left, which the next line applies; the
				// node's own buttons reuse the field below.
				setLikeIcon(item.getLike());
				btn_image_like.setCompoundDrawables(img_left,null,null,null);
				btn_image_like.setText(""+item.getLike_count());
				btn_image_like.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(itemclicklistener!=null){
							itemclicklistener.ItemClick(v,TuhuaInfoAdapter.ITEM_IMG_LIKE,0,item );
						}
					}
				});
				btn_image_comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(itemclicklistener!=null){
							itemclicklistener.ItemClick(v, TuhuaInfoAdapter.ITEM_IMG_COMMENT,0,item );
						}			
					}
				});
			}
		}

		
		descriptionview.setText(model.getDescription());
		// A description tap reports the node id with no model; the like and comment buttons report
		// 0 with the node model.
		final int idx=model.getId();
		descriptionview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemclicklistener!=null){
					itemclicklistener.ItemClick(v, TuhuaInfoAdapter.ITEM_DESC,idx,null);
				}
			}
		});
		
		setLikeIcon(model.getLike());
		btn_like.setCompoundDrawables(img_left,null,null,null);
		btn_like.setText(""+model.getLike_count());
		btn_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemclicklistener!=null){
					itemclicklistener.ItemClick(v,TuhuaInfoAdapter.ITEM_DESC_LIKE,0,model );
				}
			}
		});
		
		btn_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemclicklistener!=null){
					itemclicklistener.ItemClick(v, TuhuaInfoAdapter.ITEM_DESC_COMMENT,0,model );
				}			
			}
		});
		btn_comment.setText(""+model.getComment_nums());
	}
	

	/**
	 * Does nothing; taps are handled only by the listeners set in SetData.
	 */
	@Override
	public void onClick(View v) {
	}
	/**
	 * A null Boolean throws on unboxing at the if.
	 */
	private void setLikeIcon(Boolean liked){
		if (liked) {
			img_left=res.getDrawable(R.drawable.icon_item_like_on);
			// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
			// icon would have zero size and not show.
			img_left.setBounds(0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight());
		}else{
			img_left=res.getDrawable(R.drawable.icon_item_like_off);
			img_left.setBounds(0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight());
		}
	}
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
	}
}
