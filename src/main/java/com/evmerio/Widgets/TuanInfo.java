/*
 * Appends one group card per setTuaninfo call, built from a string map of group fields. Text rows
 * show labelled values from fixed map keys. The "tour" value is parsed into a list of maps and
 * searched for the caller's uid. If the uid is found, the icon shows the group's code_url image
 * and opens Tuan_QRcodeActivity. Otherwise it shows the first tour entry's icon and name and opens
 * SpaceActivity for that user. mInflater is set only by the two-argument constructor, and
 * setTuaninfo needs it.
 */
package com.evmerio.Widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerio.APIHelper.JsonHepler;
import com.evmerio.app.R;
import com.evmerio.app.SpaceActivity;
import com.evmerio.app.Tuan_QRcodeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class TuanInfo extends LinearLayout {
	private Context context;
	protected LayoutInflater mInflater;
	private List<Map<String, String>> tourlist;
	private Map<String, String> tuan_map;
	private Boolean istour = false;
	private RelativeLayout convertView;

	public TuanInfo(Context context) {
		super(context);
	}

	public TuanInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	public TuanInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Inflates a new card on every call and never clears earlier ones, so repeated calls stack
	 * cards vertically.
	 */
	public void setTuaninfo(final Map<String, String> mapinfo, final int uid) {
		this.convertView = (RelativeLayout) mInflater.inflate(
				R.layout.tuaninfo, null);
		istour = false;
		ViewHolder holder = new ViewHolder();
		holder.groupnameview = (TextView) convertView
				.findViewById(R.id.txt_group_name);
		holder.groupnumberview = (TextView) convertView
				.findViewById(R.id.txt_group_number);
		holder.startcityview = (TextView) convertView
				.findViewById(R.id.txt_group_startcity);
		holder.endcityview = (TextView) convertView
				.findViewById(R.id.txt_group_endcity);
		holder.starttimeview = (TextView) convertView
				.findViewById(R.id.txt_group_starttime);
		holder.endtimeview = (TextView) convertView
				.findViewById(R.id.txt_group_endtime);
		holder.tournameview = (TextView) convertView
				.findViewById(R.id.txt_group_tour_name);
		holder.touriconview = (ImageView) convertView
				.findViewById(R.id.img_group_tour_icon);
		holder.titleview = (TextView) convertView.findViewById(R.id.title);

		// With a null map nothing is inflated into the view and no card is added.
		if (mapinfo != null) {

			holder.groupnameview.setText("团名称："
					+ mapinfo.get("group_name"));
			holder.groupnumberview.setText("团编号：" + mapinfo.get("group_number"));
			holder.startcityview.setText("出发地："
					+ mapinfo.get("tour_begin_city"));
			holder.endcityview.setText("目的地：" + mapinfo.get("tour_end_city"));
			holder.starttimeview.setText("开始时间："
					+ mapinfo.get("start_time"));
			holder.endtimeview.setText("结束时间："
					+ mapinfo.get("end_time"));
			// Placeholder image, kept when there is no "tour" key or the parsed list is empty, in
			// which case the icon also gets no click listener.
			holder.touriconview.setImageResource(R.drawable.icon_addpic_focused);

			JsonHepler jsonhelper = JsonHepler.getInstance();
			if (mapinfo.containsKey("tour")) {
				tourlist = jsonhelper.resolveData(mapinfo.get("tour"));
				if (tourlist.size() > 0) {
					for (int i = 0; i < tourlist.size(); i++) {
						// uid is compared as text, so uid 42 matches an entry whose "uid" is "42".
						// The loop does not stop at the first match; any match sets the flag.
						if (String.valueOf(uid).equals(tourlist.get(i).get("uid"))) {
							// istour is set back to false at each call, so each card decides
							// for its own group.
							istour = true;
						}
					}

					if (istour) {
						holder.tournameview.setVisibility(View.GONE);
						holder.titleview.setText("团二维码");
						ImageLoader.getInstance().displayImage(
								mapinfo.get("code_url"), holder.touriconview);
					} else {
						// When the caller is not in the list, only the first tour entry is shown
						// and linked, whatever the list's length.
						holder.tournameview.setText(tourlist.get(0).get(
								"user_name"));
						holder.tournameview.setTag(tourlist.get(0).get("uid"));
						ImageLoader.getInstance().displayImage(
								tourlist.get(0).get("icon"),
								holder.touriconview);
					}
					// This card's own group, tour and branch, whatever a later call sets.
					final boolean cardistour = istour;
					final List<Map<String, String>> cardtourlist = tourlist;
					holder.touriconview.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (!cardistour) {
								Intent intent = new Intent(v.getContext(),
										SpaceActivity.class);
								// Integer.valueOf parses the stored uid text when tapped; text
								// that is not a number throws NumberFormatException at that point.
								intent.putExtra("uid",
										Integer.valueOf(cardtourlist.get(0).get(
												"uid")));
								intent.putExtra("username",
										cardtourlist.get(0).get("user_name"));
								intent.putExtra("index", 0);
								v.getContext().startActivity(intent);
							} else {
								Intent intent = new Intent(v.getContext(),
										Tuan_QRcodeActivity.class);
								// mapinfo is captured as a final parameter, so the card opens the
								// code URL of the map it was built from.
								intent.putExtra("rqcode_uri", mapinfo.get("code_url"));
								v.getContext().startActivity(intent);
							}
						}
					});
				}
			}
			// Full width with wrap-content height, so stacked cards each take only their own
			// height.
			this.addView(convertView, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		}
	}

	/**
	 * Built fresh inside each setTuaninfo call and used only there to hold that card's child
	 * views.
	 */
	public static class ViewHolder {
		TextView groupnameview;
		TextView groupnumberview;
		TextView startcityview;
		TextView endcityview;
		TextView starttimeview;
		TextView endtimeview;
		TextView tournameview;
		ImageView touriconview;
		TextView titleview;
	}

}
