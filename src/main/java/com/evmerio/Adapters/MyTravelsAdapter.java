/*
 * Shows the user's travels as rows with a start date, a name, the last image and a sync button
 * labelled with the travel's sync status. getView binds each Travel_Model and disables the button
 * when the status equals the already-synced text. Taps on the button go to the
 * OnTravelUpdateLisenter registered through SetOnTravelUpdateListener, together with the row
 * position and the travel's local id. The list is changed through removeItem, removeItems,
 * markLoaded and newAdapter, and of these only removeItem and markLoaded refresh the list
 * themselves.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerio.Models.TravelImages_Model;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Utils.MyCalendar;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;

import java.util.List;

public class MyTravelsAdapter extends MyBaseAdapter<Travel_Model> {

	/**
	 * These views are fields that each getView call overwrites, so they always hold the views of
	 * the row bound last.
	 */
	TextView day;
	ImageView defaultimage;
	TextView title;
	Button likebtn;
	Button msgbtn;
	Button synbtn;
	ImageView rsview;
	private Animation rotateAnimation = null;
	private AnimationSet set;

	public MyTravelsAdapter(Context context, List<Travel_Model> list) {
		super(context, list);
		rotateAnimation = AnimationUtils.loadAnimation(context,
				R.anim.mytravels_adapter_itemload_anim);
		// The loaded animation is wrapped in a set whose duration is forced to 1000 ms.
		set = new AnimationSet(true);
		set.addAnimation(rotateAnimation);
		set.setDuration(1000L);
	}

	public void removeItem(int position) {
		this.mDatas.remove(position);
		this.notifyDataSetChanged();
	}

	/**
	 * Unlike removeItem, this does not call notifyDataSetChanged, so the caller must refresh the
	 * list.
	 */
	public void removeItems(Travel_Model travel) {
		this.mDatas.remove(travel);
	}

	/**
	 * Every item whose local id matches is flagged, with one refresh per match; itemid must not be
	 * null, since equals is called on it.
	 */
	public void markLoaded(String itemid) {
		for (int i = 0; i < mDatas.size(); i++) {
			if (itemid.equals(mDatas.get(i).getLocalid())) {
				mDatas.get(i).setIsload(true);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Swaps in a new backing list without refreshing; notifyDataSetChanged must follow for the
	 * rows to change.
	 */
	public void newAdapter(List<Travel_Model> list) {
		mDatas = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mytravels_adapter_item,
					null);
		}
		defaultimage = ViewHolder.get(convertView, R.id.imageview);
		day = ViewHolder.get(convertView, R.id.travel_datetime);
		title = ViewHolder.get(convertView, R.id.traveltit);
		likebtn = ViewHolder.get(convertView, R.id.btn_Like);
		msgbtn = ViewHolder.get(convertView, R.id.btn_Msg);
		synbtn = ViewHolder.get(convertView, R.id.btn_syn);
		rsview = ViewHolder.get(convertView, R.id.image_loading_view);
		TravelImages_Model imagenode = mDatas.get(position).getLastimage();
		// getTravel_syn must not be null here, since equals is called on its result.
		if (mDatas.get(position).getTravel_syn().equals("已同步")) {
			synbtn.setEnabled(false);
		} else {
			synbtn.setEnabled(true);
		}
		if (imagenode != null) {
			super.setImage(defaultimage, imagenode.getFilepath());
		} else {
			super.setImage(defaultimage, "");
		}

		day.setText(MyCalendar.datetime2Date(mDatas.get(position)
				.getTravel_start()));
		title.setText(mDatas.get(position).getTravel_name());
		// The like and message counts always show a fixed "0".
		likebtn.setText("0");
		msgbtn.setText("0");
		synbtn.setText(mDatas.get(position).getTravel_syn());
		synbtn.setTag(position);
		// These final copies are captured at bind time, so a tap reports the position and id the
		// row had when it was last bound.
		final int idx = position;
		final String tid = mDatas.get(position).getLocalid();
		mDatas.get(position).getUid();
		synbtn.setOnClickListener(new View.OnClickListener() {//给同步按钮添加单击事件 点击同步按钮执行同步方法
			@Override
			public void onClick(View v) {

				// Taps are ignored until a listener is set through SetOnTravelUpdateListener.
				if (listener != null) {
					listener.onTravelUpdate(v, idx, tid);
				}
			}
		});

		return convertView;
	}

	public interface OnTravelUpdateLisenter {
		public void onTravelUpdate(View v, int Position, String LocalId);
	}

	private OnTravelUpdateLisenter listener;

	public void SetOnTravelUpdateListener(OnTravelUpdateLisenter l) {
		listener = l;
	}
}
