/*
 * Binds a day-grouped list of travel nodes to row views, showing a date header only on the first
 * row of each day, with an address line, an optional image, a description, a like button and a
 * comment button. The constructor walks the list once to give each item a "DAYn" key from its date
 * relative to the first item. It records in maps the first position of each key and counts type
 * "1" items apart from the rest. getView later compares each row's position with maps to decide
 * header visibility. Clicks open the node viewer or the comment screen, or toggle a like and
 * report it on a background thread; without a user they open the login screen.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmerio.APIHelper.Discovery;
import com.evmerio.Models.Node_Model;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.MyCalendar;
import com.evmerio.app.LoginActivity;
import com.evmerio.app.NodeSwicherActivite;
import com.evmerio.app.R;
import com.evmerio.app.comment_activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinnedSectionLvAdapter extends MyBaseAdapter<Node_Model> {
	private TextView txtTitle;
	private LayoutInflater inflater;
	private Bundle mybundle;
	private Intent intent;

	private Context context;
	private List<Node_Model> list;
	/**
	 * Items whose type is not "1", kept in list order and filled only by the constructor.
	 */
	public List<Node_Model> nodelist;
	/**
	 * Maps each "DAYn" key to the position of the first item carrying it, for example {DAY1=0,
	 * DAY2=2}.
	 */
	private Map<String, Integer> maps;
	/**
	 * After construction this holds the day number of the last item that was processed without an
	 * exception.
	 */
	public int dayCount = 1;
	public int photoCount = 0;
	/**
	 * img, title and url are public and go unchanged into the bundle sent when an image is
	 * clicked; nothing in this class assigns them.
	 */
	public String img;
	public String title;
	public String url;

	/**
	 * The same list object, cast so the whole list can be put into the image-click bundle.
	 */
	private Serializable serializablelist;
	private UserModel usermodel;
	private Map<String, String> mapLike;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

		}

	};
	public PinnedSectionLvAdapter(Context context, List<Node_Model> list,
			UserModel usermodel) {
		super(context, list);
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		maps = new HashMap<String, Integer>();
		nodelist = new ArrayList<Node_Model>();
		serializablelist = (Serializable) list;
		this.usermodel = usermodel;
		mybundle = new Bundle();
		String startdate;
		// On a null or empty list the maps stay empty, and the counters and nodelist keep their
		// initial values.
		if (list != null && list.size()>0) {
			startdate = list.get(0).getDate();
			String getdate;
			for (int i = 0; i < list.size(); i++) {

				try {
					// The day number is one more than what GetDateCompare returns for the first
					// item's date and this item's date, so a result of 0 gives "DAY1" and a result
					// of 2 gives "DAY3".
					dayCount = MyCalendar.GetDateCompare(startdate,
							list.get(i).getDate()) + 1;
					/**
					 * 拼接key 
					 * 根据日期分天
					 * */
					getdate = "DAY" + dayCount;
					// Only the first position for a key is kept, so later items of the same day do
					// not overwrite it.
					if (!maps.containsKey(getdate)) {
						this.maps.put(getdate, i);

					}
					// The key is written back into the caller's model objects, and getView reads
					// it from there.
					list.get(i).setDay(getdate);
					
					if(list.get(i).getType().equals("1"))
						{
						photoCount++;
						}
					else{
						this.nodelist.add(list.get(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				

			}
		}
	}
 

	public  View getPinnedSectionView(int position,ViewGroup parent){
		// Builds a fresh row without recycling and returns only its first child view.
		return ((ViewGroup) getView(position, null, parent)).getChildAt(0); 
	}
	/**
	 * 获取定制部分标题
	 * @param parent
	 * @return
	 */
	public  View getPinnedHeaderView(ViewGroup parent)
			 {
		// Builds a fresh, unrecycled row for position 0.
		return (ViewGroup) getView(0, null, parent);
	}
	@Override
	public Node_Model getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as it is, and every field below is rebound, so no stale data
		// stays visible.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.tuhuainfo_adapter_item,
					null);
		}
		final LinearLayout toplayout = (LinearLayout) convertView
				.findViewById(R.id.travel_item_top);
		final TextView day = (TextView) convertView
				.findViewById(R.id.travel_node_day);
		final TextView dateview= (TextView) convertView.findViewById(R.id.travel_item_top_date);
		final TextView address = (TextView) convertView
				.findViewById(R.id.node_title);
		final ImageView defaultimage = (ImageView) convertView
				.findViewById(R.id.imageview); // 每一条的图片
		// Kept in a field, but it is reassigned on each call and read only later in the same call.
		txtTitle = (TextView) convertView
				.findViewById(R.id.travel_node_description); // 标题
		final Button likebtn = (Button) convertView.findViewById(R.id.btn_Like);
		final Button btncomment = (Button) convertView
				.findViewById(R.id.btn_comment);

		final ProgressBar spinner = (ProgressBar) convertView
				.findViewById(R.id.loading);
		final Node_Model myData = getItem(position);
		
		day.setText(myData.getDay());
		dateview.setText(myData.getDate());
		toplayout.setTag(myData.getDay());
		address.setText(strReplace(myData.getCity()  +   
								   myData.getDistrict()    +
								   myData.getStreet()  +
								   myData.getStreetnumber()));
		
		// A comment count of "0" is shown as an empty label.
		btncomment.setText(myData.getComment_nums().equals("0")?"":myData.getComment_nums());
		// The tag carries the current like state, and the click handler reads it back with
		// toString and parseBoolean.
		likebtn.setTag(myData.getLike());

		// The header shows only when this row is the first position stored for its day; with
		// {DAY1=0, DAY2=2}, positions 0 and 2 show it and position 1 hides it.
		if (maps.get(myData.getDay()).equals(position)) {
			toplayout.setVisibility(View.VISIBLE);
		} else {
			toplayout.setVisibility(View.GONE);
		}

		final String imageuri = myData.getImageuri();
		if (imageuri != null) {
			defaultimage.setVisibility(View.VISIBLE);
			super.setImagePressBar(defaultimage, imageuri, spinner);
		} else {
			defaultimage.setVisibility(View.GONE);
		}
		
		
		Resources res = likebtn.getResources();
		if(myData.getLike())
		{
			Drawable img_left = res.getDrawable(R.drawable.icon_item_like_on);
			img_left.setBounds(0, 0, img_left.getMinimumWidth(),
					img_left.getMinimumHeight());
			likebtn.setCompoundDrawables(img_left, null, null, null);
		}
		else{
			Drawable img_left = res.getDrawable(R.drawable.icon_item_like_off);
			img_left.setBounds(0, 0, img_left.getMinimumWidth(),
					img_left.getMinimumHeight());
			likebtn.setCompoundDrawables(img_left, null, null, null);
		}
		
		final int pos = position;
		defaultimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The bundle and intent fields are shared by every listener, so each click clears
				// the bundle before filling it again.
				mybundle.clear();
				mybundle.putInt("index", pos);
				mybundle.putSerializable("list", serializablelist);
				mybundle.putString("img", img);
				mybundle.putString("url", url);
				mybundle.putString("title", title);
				intent = new Intent(context, NodeSwicherActivite.class);
				intent.putExtras(mybundle);
				v.getContext().startActivity(intent);

			}
		});
		btncomment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no user, the login screen opens with an empty "cls" extra in place of the
				// requested action.
				if (usermodel == null) {
					intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("cls", "");
					mContext.startActivity(intent);
				} else {

					mybundle.clear();
					// Type "0" items are sent as type "3" with their node id; every other item is
					// sent as type "4" with its image id.
					if (getItem(pos).getType().equals("0")) {
						mybundle.putString("type", "3");
						mybundle.putString("id", getItem(pos).getNodeid());
					} else {
						mybundle.putString("type", "4");
						mybundle.putString("id", getItem(pos).getImageid());
					}
					mybundle.putString("uid", getItem(pos).getUid());
					mybundle.putString("image", getItem(pos).getImageuri());
					mybundle.putString("content", getItem(pos)
							.getDescription());
					mybundle.putString("title", getItem(pos).getDescription());
					mybundle.putString("address", getItem(pos).getCity()
							+ getItem(pos).getDistrict());
					mybundle.putString("time", getItem(pos).getDate()
							+ getItem(pos).getHour());
					intent = new Intent(context, comment_activity.class);
					intent.putExtras(mybundle);
					v.getContext().startActivity(intent);
				}
			}
		});
		likebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (usermodel == null) {
					intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("cls", "");
					mContext.startActivity(intent);
				} else {
					// The like count is stored as a string, so it is parsed here and written back
					// as text after a change of one.
					int likecount = Integer
							.parseInt(getItem(pos).getLikecount());
					Resources res = v.getResources();
					// A false tag turns the like on and a true tag turns it off, updating the
					// model, the tag and the icon together.
					if (!Boolean.parseBoolean(v.getTag().toString())) {

						getItem(pos).setLike(true);
						v.setTag(true);
						Drawable img_left = res
								.getDrawable(R.drawable.icon_item_like_on);
						img_left.setBounds(0, 0, img_left.getMinimumWidth(),
								img_left.getMinimumHeight());
						((Button) v).setCompoundDrawables(img_left, null, null,
								null);
						// Example: a count of "5" becomes "6" when liking and "4" when unliking.
						getItem(pos).setLikecount((likecount + 1) + "");
					} else {
						getItem(pos).setLike(false);
						v.setTag(false);
						Drawable img_left = res
								.getDrawable(R.drawable.icon_item_like_off);
						img_left.setBounds(0, 0, img_left.getMinimumWidth(),
								img_left.getMinimumHeight());
						((Button) v).setCompoundDrawables(img_left, null, null,
								null);
						getItem(pos).setLikecount((likecount - 1) + "");
					}
					// Uses the same type mapping as the comment button: "3" with the node id for
					// type "0", otherwise "4" with the image id.
					if(getItem(pos).getType().equals("0"))
					{
						
						likeAdd("3", getItem(pos).getNodeid());
					}
					else
					{
						
						likeAdd("4", getItem(pos).getImageid());
					}
				}
			}
		});

		String txt = myData.getDescription(); // 标题


		// A description that is null, empty or the literal text "null" hides the label.
		if (txt == null || txt.equals("") || txt.equals("null")) {
			txtTitle.setVisibility((View.GONE));
		} else {

			txtTitle.setVisibility(View.VISIBLE);
			txtTitle.setText((txt));
		}
		return convertView;
	}

	/**
	 * Runs the like request on a new thread so the network call stays off the UI thread, then
	 * posts a message with what = 2 to the handler.
	 */
	private void likeAdd(final String type, final String imageid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The uid comes from the static UserModel.getUserModel(), not from the usermodel
				// passed to the constructor.
				mapLike = Discovery.discovery_like(imageid, UserModel.getUserModel()
						.getUid(), type);
				android.os.Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * 去掉方括号和"null"
	 * */
	private String strReplace(String str) {
		// Removes every '[' and ']' and every occurrence of "null", so "[Paris]null" becomes
		// "Paris".
		return str.replace("[", "").replace("]", "").replace("null", "");
	}

}
