/*
 * Binds travel nodes to list rows that show a date, a place name, a description, an optional day
 * header and a drag grid of the images attached to each node. The constructor numbers days against
 * the last item's date and tags the first item of each day number through setTopday. setAllImages
 * must run before the grids fill, because getView only adds images when that list is loaded.
 * Dropping an image onto another row's grid writes the new node id to the image store, reloads the
 * images and may pass the emptied source node to the handler.
 */
package com.evmerio.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerio.APIHelper.MyTravel;
import com.evmerio.APIHelper.TravelImagesAPI;
import com.evmerio.Models.TravelImages_Model;
import com.evmerio.Models.TravelNode_Model;
import com.evmerio.Utils.HandlerHelper;
import com.evmerio.Utils.MyCalendar;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.Widgets.DragGridLayout;
import com.evmerio.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class TravelsAdapter extends MyBaseAdapter<TravelNode_Model> {
	/**
	 * These view fields are overwritten on every getView call, so they point at the row bound most
	 * recently; the listeners below rely on captured locals instead.
	 */
	private TextView datetimeview;
	private TextView poiview,description,day;
	private String tid,key;
	private LinearLayout toplayout;
	private DragGridLayout mydraglayout;
	private List<TravelImages_Model> allimages;
	private Map<String,View> viewlist;
	private TravelImages_Model model;
	private TravelImagesAPI imageapi;
	private OnItemLocationChange locationchange;
	private MyTravel mytravel;
	/**
	 * Maps an item index, as a string, to its day number, and holds only the first index seen for
	 * each day number.
	 */
	public Map<String,String> datemap=new HashMap<String,String>();
	private HandlerHelper handlerhelper;
	public TravelsAdapter(Context context, List<TravelNode_Model> maplist) {
		super(context, maplist);
		imageapi=TravelImagesAPI.getInstance(context);
		viewlist=new HashMap<String, View>();
		mytravel=new MyTravel(context);
		datemap.clear();
		handlerhelper=new HandlerHelper();
		if(mDatas.size()>0){
			// Day numbers are counted from the last item's date.
			String startdate=mDatas.get(mDatas.size()-1).getDate();
			Map<String,String> mymap=new HashMap<String,String>();
			for(int i=0;i<mDatas.size();i++){
				try {
					// The day is one plus MyCalendar.GetDateCompare between the start date and
					// this item's date; if that call returns 0, the label is "1".
					int datenumber=MyCalendar.GetDateCompare(startdate, mDatas.get(i).getDate())+1;
					String getdate=""+datenumber;
					// Only the first index with a given day number gets a topday, so later items
					// of that day keep a null topday and show no header.
					if(!datemap.containsValue(getdate)){
						datemap.put(i+"", getdate);
						mDatas.get(i).setTopday(getdate);
					}
				} catch (Exception e) {
					// An item whose date cannot be compared gets no topday and is skipped.
					e.printStackTrace();
				}
			}
		}
	}
	public void setHandler(HandlerHelper handler){
		this.handlerhelper=handler;
	}
	public void setAllImages(String id){
		tid=id;
		// Loads images of travel id that have a local node id and a status other than 2; tid is
		// kept so the drop handler can reload the same travel.
		allimages=imageapi.getTravelImages("localtravelid="+id+" and localnodeid<>'' and status<>2");
	}
	@Override
	public View getView(int position,View convertView,ViewGroup parent){
		// Final copy of position for the click listener.
		final int itemidx=position;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.travels_adapter_item, null);
		}
		toplayout=ViewHolder.get(convertView, R.id.travel_item_top);
		day=ViewHolder.get(convertView, R.id.travel_node_day);
		datetimeview=ViewHolder.get(convertView, R.id.travel_item_top_date);
		poiview=ViewHolder.get(convertView, R.id.node_location);
		description=ViewHolder.get(convertView, R.id.travel_node_description);
		mydraglayout=ViewHolder.get(convertView, R.id.drag_layout);
		//设置内容:描述
		description.setText(mDatas.get(position).getDescription());
		//设置拖拽绑定标识
		mydraglayout.setTag(mDatas.get(position).getId());
		//设置时间
		datetimeview.setText(mDatas.get(position).getDate());
		//设置地址
		if(mDatas.get(position).getAttraction_name()!=null && !mDatas.get(position).getAttraction_name().equals("")){
			poiview.setText(mDatas.get(position).getAttraction_name());
		}else{
			poiview.setText("这个地方是?");
		}
		//设置天数
		if(mDatas.get(position).getTopday()!=null ){
			day.setText("DAY"+mDatas.get(position).getTopday());
			toplayout.setVisibility(View.VISIBLE);
		}
		else{
			day.setText("");
			toplayout.setVisibility(View.GONE);
		}
		//动态加载图片
		if(allimages!=null){
			//先清空所有View
			mydraglayout.removeAllViews();
			for(int i=0;i<allimages.size();i++){
				model=allimages.get(i);
				// Only images whose local node id matches this row's node id go into this grid.
				if(model.getLocalnodeid()!=null && model.getLocalnodeid().equals(mDatas.get(position).getId()))
					mydraglayout.addView(model,i,position);
			}
		}
		poiview.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(locationchange!=null)
					locationchange.ItemLocationChange(v,itemidx,mDatas.get(itemidx));
			}
		});
		mydraglayout.setOnAddViewListener(new DragGridLayout.addViewLisenter(){
			// Captured when the listener is created, so it stays tied to this row's node after the
			// mydraglayout field moves on to another row.
			final String localid=mydraglayout.getTag().toString();
			@Override
			public void onAddView(View v, Object data) {
				ViewGroup owner=((ViewGroup)v.getParent());
				TravelNode_Model nodemodel=mytravel.get_travelNode(localid);
				TravelImages_Model imagemodel=(TravelImages_Model) data;
				// The drop moves the image only when it belongs to another node and the target
				// node does not already hold the same file path.
				if(!imagemodel.getLocalnodeid().equals(nodemodel.getId()) && !imageapi.existsNodeImage(nodemodel.getId(), imagemodel.getFilepath())){
					owner.removeView(v);
					TravelNode_Model node=null;
					// If the source grid is empty after the removal, the source node is looked up
					// in mDatas so it can be reported below.
					if(owner.getChildCount()==0){
						String oldnodeid=imagemodel.getLocalnodeid();
						for(int i=0;i<mDatas.size();i++){
							TravelNode_Model item=mDatas.get(i);
							if(item.getId().equals(oldnodeid)){
								node=item;
								break;
							}
						}
					}
					imagemodel.setLocalnodeid(nodemodel.getId());
					// Images with a non-empty image id also take the target's node id and status
					// "3"; otherwise only the local node id changes.
					if(!imagemodel.getImageid().equals("")){
						imagemodel.setNodeid(nodemodel.getNodeid());
						imagemodel.setStatus("3");
					}
					imageapi.updateTravelImage(imagemodel);
					// Reloads the image list so the next getView calls draw the new assignment.
					setAllImages(tid);
					if(node!=null)
						if (node.getAttraction_id()==null || node.getAttraction_id().equals("")) {
							if (node.getDescription()==null || node.getDescription().equals("")) {
								// The emptied source node goes to the handler with code 1 only
								// when it has neither an attraction id nor a description.
								handlerhelper.onHandler(node, 1);
							}
						}
				}
				// Runs whether or not a move happened, so every drop redraws the list.
				TravelsAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}
	public void SetOnItemLocationChange(OnItemLocationChange l) {
		this.locationchange=l;
	}
	public interface OnItemLocationChange{
		public void ItemLocationChange(View v,int index,Object item);
	}
}
