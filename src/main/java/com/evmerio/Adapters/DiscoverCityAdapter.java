/*
 * Shows place names grouped into sections, with an inline header on the first row of each section
 * and a floating header that PinnedHeaderListView keeps in sync. Lookups go both ways through the
 * parallel mSections and mSectionPositions lists: getSectionForPosition uses a binary search, and
 * getPositionForSection uses a direct index. The adapter must also be the list's scroll listener,
 * because onScroll is what asks the list to move the floating header. Tapping a name either
 * returns it to the calling activity or opens a keyword search, depending on type.
 */
package com.evmerio.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evmerio.Widgets.PinnedHeaderListView;
import com.evmerio.app.R;
import com.evmerio.app.SellerDiscover;

import java.util.Arrays;
import java.util.List;

/**
 * Flat list of names split into sections. mSectionPositions holds the first list index of each
 * section, parallel to mSections, and must be in ascending order for the binary search in
 * getSectionForPosition.
 */
public class DiscoverCityAdapter extends  MyBaseAdapter<String> implements SectionIndexer,PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
	/**
	 * Position for which getPinnedHeaderState reports no header; -1 means none, and it is reset to
	 * -1 whenever a valid position gets past that check.
	 */
	private int mLocationPosition = -1; 
	private List<Integer> mSectionPositions;
	private List<String> mSections;
	/**
	 * 1 returns the tapped name as an activity result and 2 starts a search with it; any other
	 * value makes taps do nothing.
	 */
	private int type;

	public DiscoverCityAdapter(Context context, List<String> datas,List<String> sections, List<Integer> sectionPositions,int type) {
		super(context, datas);
		this.mSections =sections;
		this.mSectionPositions=sectionPositions;
		this.type=type;
	}

	public class ViewHolder {
		TextView textView;
		LinearLayout mHeaderParent;
		TextView mHeaderText;

	}
 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		int section = getSectionForPosition(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.discover_city_item, null);
			holder = new ViewHolder();
			holder.mHeaderParent=(LinearLayout)convertView.findViewById(R.id.city_item_header_parent);
			holder.mHeaderText=(TextView)convertView.findViewById(R.id.city_item_header_text);
			holder.textView=(TextView)convertView.findViewById(R.id.city_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Example with section starts [0, 3]: position 3 maps to section 1, whose start is 3, so
		// that section's title is shown. Position 4 also maps to section 1 but is not its start,
		// so the header is hidden, which also clears a header left on a recycled row.
		if(getPositionForSection(section) == position) {        	
    		holder.mHeaderParent.setVisibility(View.VISIBLE);
    		holder.mHeaderText.setText(mSections.get(section));
    		
    	}else{
    		holder.mHeaderParent.setVisibility(View.GONE);
    	}
		 
		holder.textView.setText(mDatas.get(position));
		// The name is kept in the view's tag so the click handler reads it from the tapped view.
		holder.textView.setTag(mDatas.get(position));
		
		holder.textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type==1){  //发现添加地点
					// mContext must be an Activity here; the name goes back under the "name" extra
					// with RESULT_OK before the activity closes.
					Intent intent=new Intent();
					intent.putExtra("name",v.getTag().toString());
					((Activity)mContext).setResult(Activity.RESULT_OK,intent);
					((Activity)mContext).finish();
				}else if(type==2){  //搜索地点
					Intent intent=new Intent(mContext,SellerDiscover.class);
					intent.putExtra("uid",0);
					intent.putExtra("username","");
					intent.putExtra("keywords",v.getTag().toString());
					mContext.startActivity(intent);
				}
				
			}
		});

		return convertView;
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView){
			((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public int getPinnedHeaderState(int position) {
		int realPosition = position;
		if (realPosition < 0
				|| (mLocationPosition != -1 && mLocationPosition == realPosition)) {
			return 0;//不显示头
		}
		mLocationPosition = -1;
		int section = getSectionForPosition(realPosition);
		int nextSectionPosition = getPositionForSection(section + 1);
		// The last row before the next section's start returns 2 so the floating header gets
		// pushed up: with starts [0, 3], position 2 returns 2 and position 1 returns 1. In the
		// last section getPositionForSection returns -1, so 1 is returned.
		if (nextSectionPosition != -1
				&& realPosition == nextSectionPosition - 1) {
			return 2;//指定开始上移动
		}
		return 1;//需要显示头
	}


	public void configurePinnedHeader(View header, int position, int alpha) {
		int section = getSectionForPosition(position);
		String title = (String) getSections()[section];
		((TextView) header.findViewById(R.id.city_list_header_text)).setText(title);
		
	}

	

	
	public Object[] getSections() {
		return mSections.toArray();
	}

	public int getPositionForSection(int section) {  
        if (section < 0 || section >= mSections.size()) {  
            return -1;  
        }  
  
        return mSectionPositions.get(section);  
    }  
  
    public int getSectionForPosition(int position) {  
        if (position < 0 || position >= getCount()) {  
            return -1;  
        }  
  
        int index = Arrays.binarySearch(mSectionPositions.toArray(), position);  
  
        // A miss returns -(insertion point) - 1, so -index - 2 is the section whose start precedes
        // the position: starts [0, 3, 7] and position 5 give -3, then 1. A position before the
        // first start yields -1.
        return index >= 0 ? index : -index - 2;  
    }  

}
