/*
 * Shows a travel's dated items, each drawn by the TuhuanInfo_View that forms the row itself, with
 * a day header on the first item of each day. The listener constructor labels every item "DAYn"
 * against the first item's date, records the first index of each label and totals the photos.
 * getView reads maps, which only the listener constructor builds. The pinned header helpers build
 * fresh rows through getView.
 */
package com.evmerio.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.TuhuaInfo_Model;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.MyCalendar;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.Widgets.TuhuanInfo_View;
import com.evmerio.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TuhuaInfoAdapter extends MyBaseAdapter<TuhuaInfo_Model>{
	/**
	 * Public item type codes 0 to 7 pairing description or image with plain, comment, share and
	 * like forms.
	 */
	public static final int ITEM_DESC=0;
	public static final int ITEM_IMG=1;
	public static final int ITEM_DESC_COMMENT=2;
	public static final int ITEM_IMG_COMMENT=3;
	public static final int ITEM_DESC_SHARE=4;
	public static final int ITEM_IMG_SHARE=5;
	public static final int ITEM_DESC_LIKE=6;
	public static final int ITEM_IMG_LIKE=7;
	/**
	 * dayCount ends as the day number of the last dated item. photoCount is the total size of
	 * all image lists.
	 */
	public int dayCount=1,photoCount=0;
	private OnViewItemClickLisenter itemclicklistener;
	/**
	 * Maps a "DAYn" label to the first index carrying it.
	 */
	private Map<String,Integer> maps;

	private TuhuanInfo_View infoview;
	private UserModel usermodel;
	
	public TuhuaInfoAdapter(Context context, List<TuhuaInfo_Model> datas,
							int round) {
		super(context, datas,round);
	}
	public TuhuaInfoAdapter(Context context, List<TuhuaInfo_Model> datas,
			OnViewItemClickLisenter l) {
		super(context, datas);
		this.itemclicklistener=l;
		// Assigns the same list the superclass call already received.
		this.mDatas=datas;
		maps =new HashMap<String,Integer>();
		usermodel=ExecSql.getExecSql(context).getUserInfo();
		if(mDatas!=null && mDatas.size()>0){
			// Day numbers are counted from the first item's date.
			String startdate=mDatas.get(0).getDate();
			Map<String,String> mymap=new HashMap<String,String>();
			for(int i=0;i<mDatas.size();i++){
				try {
					// If GetDateCompare returns 2 for an item, its label is "DAY3" and dayCount
					// becomes 3.
					int datenumber=MyCalendar.GetDateCompare(startdate, mDatas.get(i).getDate())+1;
					dayCount=datenumber;
					String getdate="DAY"+datenumber;
					if(!maps.containsKey(getdate))
					{
						maps.put(getdate, i);
					}
					mDatas.get(i).setDay(getdate);
					// Items with a null image list add nothing to photoCount.
					if(mDatas.get(i).getImagelist()!=null)
						photoCount+=mDatas.get(i).getImagelist().size();
				} catch (Exception e) {
					// An item whose date cannot be compared keeps its old day label and adds no
					// photos.
					e.printStackTrace();
				}
			}
		}
	}
    @Override
	public TuhuaInfo_Model getItem(int position){
		return mDatas.get(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.tuhuainfo_activity_adapter_item, null);
		}
		LinearLayout toplayout=ViewHolder.get(convertView, R.id.travel_item_top);
        TextView day=ViewHolder.get(convertView, R.id.travel_node_day);
        TextView dateview=ViewHolder.get(convertView, R.id.travel_item_top_date);
		// The inflated layout root must be a TuhuanInfo_View, since convertView is cast to it.
		infoview=(TuhuanInfo_View) convertView;
		infoview.SetData(mDatas.get(position), itemclicklistener);
        day.setText(mDatas.get(position).getDay());
        dateview.setText(mDatas.get(position).getDate());
		toplayout.setTag(mDatas.get(position).getDay());
		// The header shows only at the recorded first index of this day label.
		if(maps.get(mDatas.get(position).getDay()).equals(position)){
			toplayout.setVisibility(View.VISIBLE);
		}else{
			toplayout.setVisibility(View.GONE);
		}
		return convertView;
	}

    public View getPinnedSectionView(int position, ViewGroup parent) {
        // Builds a new row without a recycled view and returns its first child.
        return ((ViewGroup) getView(position, null, parent)).getChildAt(0);
    }
    public View getPinnedHeaderView(ViewGroup parent) {
        // Builds a fresh row for position 0.
        return (ViewGroup) getView(0, null, parent);
    }

    public interface OnViewItemClickLisenter{
		public void ItemClick(View itemview,int type,int index,Object data);
	}
}
