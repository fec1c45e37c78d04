/*
 * A ListView that loads the user's travels itself and lists their names, highlighting one chosen
 * entry. Only the two-argument constructor, the one Android uses when inflating from XML, sets up
 * the inflater and the MyTravel helper and starts getMytravel. That thread fetches travels with
 * the filter travel_status!=2 and posts message 0. On message 0 the handler attaches a new inner
 * Adapter if the result is non-empty. setDefaultSelected names the entry drawn in green, matched
 * by local id.
 */
package com.evmerio.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmerio.APIHelper.MyTravel;
import com.evmerio.Models.Travel_Model;

import java.util.List;

public class MytravelListView extends ListView {
	public static class ViewHolder {
		TextView titleview;
	}

	private LayoutInflater inflater;
	private Context context;
	private String id = "";
	private MyTravel mytravel;
	private List<Travel_Model> modellist;
	private Travel_Model selected = null;

	public MytravelListView(Context mcontext) {
		super(mcontext);
	}

	public MytravelListView(Context mcontext, AttributeSet attrs) {
		super(mcontext, attrs);
		context = mcontext;
		inflater = LayoutInflater.from(mcontext);
		mytravel = new MyTravel(mcontext);
		getMytravel();
	}

	public MytravelListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * No refresh is triggered here, so the choice applies to rows bound after the call.
	 */
	public void setDefaultSelected(Travel_Model selectedmodel) {
		selected = selectedmodel;
	}

	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A null or empty result leaves the list with no adapter at all.
				if (modellist != null && modellist.size() > 0) {
					adapter = new Adapter(context, modellist);
					MytravelListView.this.setAdapter(adapter);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void getMytravel() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				modellist = mytravel.get_TravelList("travel_status!=2");
				Message msg = myhandler.obtainMessage();
				msg.what = 0;
				myhandler.sendMessage(msg);
			}
		}).start();
	}

	private Adapter adapter;

	class Adapter extends BaseAdapter {
		private Context context;
		private List<Travel_Model> mylist;
		public Adapter(Context context, List<Travel_Model> list) {
			this.context = context;
			mylist = list;
		}

		@Override
		public int getCount() {
			return mylist.size();
		}

		@Override
		public Object getItem(int position) {
			return mylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse their ViewHolder, so the title view is looked up only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mytravellist_item, null);
				holder = new ViewHolder();
				holder.titleview = (TextView) convertView.findViewById(R.id.travel_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With no selection the text color is left untouched. With one, the matching row gets
			// opaque green (126, 191, 0) and every other row is reset to white, so recycled rows
			// do not keep a stale highlight.
			if (selected != null) {
				if (selected.getLocalid().equals(mylist.get(position).getLocalid())) {
					int color=Color.argb(255, 126, 191, 0);
					holder.titleview.setTextColor(color);
				}else {
					holder.titleview.setTextColor(Color.WHITE);
				}
			}
			holder.titleview.setText(mylist.get(position).getTravel_name());
			holder.titleview.setTag(mylist.get(position).getLocalid());
			return convertView;
		}

	}
}
