/*
 * Builds a grid of travel cards from a list of Travel_Model entries. addList inflates one item
 * view per entry and fills in its title, cover image with a loading spinner, city text and round
 * user icon. Tapping the user icon opens SpaceActivity for that user, and tapping anywhere else on
 * the card opens TuhuaInfo with the entry's fields as extras. Only the two-argument constructor
 * sets the context and image loaders that addList uses, so cards can only be built on a view
 * created through it.
 */
package com.evmerio.Widgets;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmerio.Models.Travel_Model;
import com.evmerio.Utils.LiudaImageLoader;
import com.evmerio.Utils.Utility;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;
import com.evmerio.app.SpaceActivity;
import com.evmerio.app.TuhuaInfo;

import java.util.ArrayList;
import java.util.List;

public class TravelLayout extends GridLayout {
	private Context context;
	private List<Travel_Model> mDatas;
	private View myview;
	private LiudaImageLoader imageloader;
	private LiudaImageLoader roundloader;
	private LinearLayout mylayouta;
	private LinearLayout mylayoutb;
	private LinearLayout.LayoutParams layoutparams;
	private List<View> listview;

	public TravelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TravelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		imageloader = new LiudaImageLoader();
		roundloader = new LiudaImageLoader();
		// roundloader ends up as the shared getInstance loader, and its display options are set
		// once here for the round user icons loaded in addList.
		roundloader = LiudaImageLoader.getInstance();
		roundloader.getDisplayImageOptions(Utility.px2dip(context, 360.0F));
		this.mylayouta = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.indextravel_layout, null);
		this.layoutparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.mylayoutb = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.indextravel_layout, null);
	}

	public TravelLayout(Context context) {
		super(context);
	}

	/**
	 * Each call starts a fresh listview but removes no children, so a second call appends its
	 * cards after those already in the grid.
	 */
	public void addList(List<Travel_Model> list) {
		listview = new ArrayList<View>();
		this.mDatas = list;
		for (int i = 0; i < mDatas.size(); i++) {
			myview = LayoutInflater.from(context).inflate(
					R.layout.indextravel_adapter_item, null);
			ImageView defaultimage = ViewHolder.get(myview,
					R.id.imageview);
			TextView view = ViewHolder.get(myview,
					R.id.travel_datetime);
			TextView title = ViewHolder.get(myview,
					R.id.traveltit);
			Button likeButton = ViewHolder.get(myview,
					R.id.btn_Like);
			Button msgButton = ViewHolder.get(myview,
					R.id.btn_Msg);
			ImageView usericon = ViewHolder.get(myview,
					R.id.imagePhoto);
			TextView txtaddress = ViewHolder.get(myview,
					R.id.txt_address);
			ProgressBar spinner = ViewHolder.get(myview,
					R.id.loading);

			// A null entry leaves its card's texts and images at the layout defaults, but the card
			// is still added and given a click listener below.
			if (mDatas != null && mDatas.get(i) != null) {
				title.setText(mDatas.get(i).getTravel_name());
				imageloader.setImagePressBar(defaultimage, mDatas.get(i)
						.getDefaultimage(), spinner);
				defaultimage.setTag(mDatas.get(i));
				// Strips brackets and the text null from the city list, for example "[Paris,
				// Rome]" becomes "Paris, Rome" and "[null]" becomes "", which leaves txtaddress at
				// its layout visibility.
				String address = mDatas.get(i).getCity_list()
						.replace("]", "").replace("[", "").replace("null", "");
				if (!TextUtils.isEmpty(address)) {
					txtaddress.setVisibility(View.VISIBLE);
					txtaddress.setText(address);
				}
				roundloader
						.setImageRound(mDatas.get(i).getUsericon(), usericon);
				// The row's model is stored as the tag so one listener shape serves every row, and
				// a later addList call leaves the entry it reads as it was.
				usericon.setTag(mDatas.get(i));
				// The handler reads the model back from the tag, so it opens SpaceActivity for
				// whichever entry the tapped icon shows, with index 0.
				usericon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SpaceActivity.class);
						intent.putExtra("uid", ((Travel_Model) v.getTag()).getUid());
						intent.putExtra("username", ((Travel_Model) v.getTag())
								.getUserName());
						intent.putExtra("index", 0);
						context.startActivity(intent);
					}
				});
			}

			// Captured per iteration because the myview field is overwritten on the next pass;
			// each card's listener keeps its own entry.
			final Travel_Model tmodel = mDatas.get(i);
			myview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes every field TuhuaInfo reads as a separate extra, including the raw
					// bracketed city list and the map position and zoom.
					Intent intent = new Intent(context, TuhuaInfo.class);
					intent.putExtra("touid", tmodel.getUid());
					intent.putExtra("username", tmodel.getUserName());
					intent.putExtra("travel_id", tmodel.getTravel_id());
					intent.putExtra("travel_title", tmodel.getTravel_name());
					intent.putExtra("travel_description",
							tmodel.getTravel_description());
					intent.putExtra("travel_defaultimage",
							tmodel.getDefaultimage());
					intent.putExtra("citylist", tmodel.getCity_list());
					intent.putExtra("tuanid", tmodel.getTuanid());
					intent.putExtra("product_title", tmodel.getProduct_title());
					intent.putExtra("product_url", tmodel.getProduct_url());
					intent.putExtra("supplier_name", tmodel.getSupplier_name());
					intent.putExtra("share_url", tmodel.getShare_url());
					intent.putExtra("usericon", tmodel.getUsericon());
					intent.putExtra("lat", tmodel.getLatitude());
					intent.putExtra("lon", tmodel.getLongitude());
					intent.putExtra("zoom", tmodel.getZoom());
					context.startActivity(intent);
				}
			});

			// Cards are appended in list order, and GridLayout places them by its own row and
			// column settings.
			this.addView(myview);
			listview.add(myview);
		}
	}

}
