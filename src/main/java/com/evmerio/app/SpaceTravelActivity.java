/*
 * Shows one user's travels as a pull-to-refresh list that fills page by page and opens a travel's
 * detail screen on a tap. onCreateView wires the list and starts the first load, and each pull
 * sets currentPage and mType and then calls initData. initData fetches one page on a worker
 * thread, copies it into a fresh modellist and posts message 1. The handler then puts that list at
 * the top or the end of the adapter according to mType and ends the refresh. mytravel_list,
 * modellist, currentPage and mType are shared between the worker and the handler.
 */
package com.evmerio.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.MyTravel;
import com.evmerio.Adapters.SpaceTravelAdapter;
import com.evmerio.Models.Travel_Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的行程
 * 
 */
public  class SpaceTravelActivity extends Fragment {
	private  Context context;
	private  SpaceTravelAdapter  adapter;
	private  MyTravel mytravel;
	private  Travel_Model tmodel,model=null;
	/**
	 * currentPage counts from 1 and page_size is fixed at 10. mType records which pull started the
	 * load, 1 for pull-down (page to the top) and 2 for pull-up (page to the end); the handler
	 * reads it once the load is done.
	 */
	private  int  uid,currentPage=1,page_size=10,mType=1;
	private  Intent intent;
	private  Bundle bundle;
	private  String iconImage;
	private  BaseAPI<List<Travel_Model>> mytravel_list;
	private  List<Travel_Model> modellist=null;
	private  PullToRefreshListView listview;
    private View view;
    
    @Override
 	public  View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
 		// The view is inflated once and kept in the field, so a recreated view hierarchy gets the
 		// same instance back.
 		if(view==null){
	  		view=inflater.inflate(R.layout.space_travel,container,false);
 		}
 		// A kept view can still sit in the container of its earlier use, and a View may have only
 		// one parent. It is detached first, otherwise adding it to the new container throws
 		// IllegalStateException.
 		ViewGroup parent=(ViewGroup)view.getParent();
 		if(parent!=null){
 			parent.removeView(view);
 		}
        bundle=getArguments();
        if(bundle!=null){
      		// Without arguments uid keeps its last value, 0 on a new fragment, and that value is
      		// sent with every page request.
      		uid=bundle.getInt("uid");
      		iconImage=bundle.getString("iconImage");
        }
     	context=view.getContext();
	    listview = (PullToRefreshListView)view.findViewById(R.id.listview);
	    mytravel=new MyTravel(context);
	 	modellist=new ArrayList<Travel_Model>();
		modellist.clear();
	 	adapter=new SpaceTravelAdapter(context,modellist);
	 	// Mode BOTH enables both pull-down and pull-up, which drive the two callbacks below.
	 	listview.setMode(PullToRefreshBase.Mode.BOTH);
	 	listview.setAdapter(adapter);
	 	listview.setOnItemClickListener(itemclicklistener);
	 	// The first load uses whatever currentPage and mType hold. On a new fragment both are 1,
	 	// so page 1 goes to the top of the empty adapter.
	 	initData();
	 	listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pull-down restarts from page 1.
					currentPage=1;
					mType=1;
					initData();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					mType=2;
					// Pull-up asks for the next page, e.g. from 3 to 4; the handler lowers it back
					// to 3 if that load fails.
					currentPage+=1;
					initData();
				}
			});
 		return view;
   }
  
    private AdapterView.OnItemClickListener itemclicklistener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The row's own model is read back from the list, and each field the detail screen
			// needs is sent as an Intent extra under its key.
			tmodel=(Travel_Model)parent.getItemAtPosition(position);
			if(tmodel!=null){
				 intent=new Intent(context,TuhuaInfo.class);
				 intent.putExtra("touid", tmodel.getUid());
				 intent.putExtra("username", tmodel.getUserName());
				 intent.putExtra("travel_id", tmodel.getTravel_id());
				 intent.putExtra("travel_title", tmodel.getTravel_name());
				 intent.putExtra("travel_description", tmodel.getTravel_description());
				 intent.putExtra("travel_defaultimage", tmodel.getDefaultimage());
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
				 startActivity(intent);
		   }
		}
   };
   
   
   /**
    * Built with no Looper argument, so it binds the looper of the thread that constructs the
    * fragment and runs handleMessage there, not on the load thread.
    */
   private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what==1){
				// A failed page adds nothing and is asked for again on the next pull.
				if(!mytravel_list.ResultOK()){
					// Only a pull-up page is rolled back; a failed pull-down leaves currentPage at
					// 1.
					if(mType==2) currentPage-=1;
				}else if(mType==1){
				 	adapter.addItemTop(modellist);
				}else if(mType==2){
				 	adapter.addItemLast(modellist);
				}
			 	adapter.notifyDataSetChanged();
			 	listview.onRefreshComplete();
			}
		};
   };

   private void initData(){
	  new Thread(new Runnable() {
   		@Override
   		public void run() {
		   // The handler later reads this same result field to tell success from failure.
		   mytravel_list=mytravel.get_MytravelList(currentPage,page_size,uid);
		   if(mytravel_list.ResultOK()){
			   // A new list for this page: the one shown stays the adapter's own.
			   modellist=new ArrayList<Travel_Model>();
			   if(mytravel_list!=null){
				  for(Travel_Model item:mytravel_list.getResultData()){
					model=new Travel_Model();
			    	model.setTravel_id(item.getTravel_id());
			    	model.setTravel_name(item.getTravel_name());
			    	model.setUid(item.getUid());
					model.setUserName(item.getUserName());
					// Each copy gets status "1" and a null sync field, whatever the server
					// returned.
					model.setTravel_status("1");
					model.setTravel_syn(null);
					model.setTravel_description(item.getTravel_description());
					model.setTravel_start(item.getTravel_start());
					model.setLongitude(item.getLongitude());
					model.setLatitude(item.getLatitude());
					model.setZoom(item.getZoom());
					model.setDefaultimage(item.getDefaultimage());
					model.setUsericon(item.getUsericon());
					// The story opened from a row reads these too (city list, share link, group, product).
					model.setCity_list(item.getCity_list());
					model.setShare_url(item.getShare_url());
					model.setTuanid(item.getTuanid());
					model.setProduct_title(item.getProduct_title());
					model.setProduct_url(item.getProduct_url());
					model.setSupplier_name(item.getSupplier_name());
			    	modellist.add(model);
				 }
				}
			}
			// Every result ends the refresh indicator, a failed one too.
			Message msg=handler.obtainMessage();
			msg.what=1;
			handler.sendMessage(msg);
   		 }
   	 }).start();
    }
  }
