/*
 * Builds the home page: it inflates the layout, shows a progress dialog and starts three
 * background loads (top ads, a travel list and a discovery list). Each load sends a numbered
 * message through HandlerHelper, and the shared listener fills the matching view for that code.
 * Ads become full-size ImageViews in a ViewPager, with one dot view each in linearLayout1. A Timer
 * task sends code 3 every five seconds to advance the carousel, and the page-change listener keeps
 * adsIndex and the dots in step with swipes. setTitle and setHeaderCamera set up the header title,
 * round avatar and camera button.
 */
package com.evmerio.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evmerio.APIHelper.AdsHelper;
import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.Discovery;
import com.evmerio.APIHelper.TravelsAPI;
import com.evmerio.Adapters.IndexTravelAdapter;
import com.evmerio.Adapters.StaggeredAdapter;
import com.evmerio.Adapters.viewPagerAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.DiscoveryListModel;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.HandlerHelper;
import com.evmerio.Utils.LiudaImageLoader;
import com.evmerio.Utils.Utility;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.Widgets.ExpandGridView;
import com.evmerio.Widgets.HeaderView;
import com.evmerio.app.DiscoveryActivity;
import com.evmerio.app.MainActivity;
import com.evmerio.app.R;
import com.evmerio.app.Travels;
import com.evmerio.app.TuhuaActivity;
import com.evmerio.app.WebBrowser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class IndexFragment extends Fragment {

	private ViewPager myviewpager;
	private ExpandGridView mygridview;
	private ProgressDialog pd;
	private LinearLayout linearLayout1;
	private List<View> listView = null;
	private Intent intent;
	private Context context;
	private ScrollView scrollview;
	protected HeaderView headerview;
	private LiudaImageLoader imageLoader;
	private ImageView bakbtn;
	private LinearLayout linear_travel;
	private LinearLayout linear_discover;
	private ExpandGridView grvTravel;
	private TravelsAPI travelsapi;
	private UserModel usermodel;
	private BaseAPI<List<DiscoveryListModel>> basediscovery;
	private StaggeredAdapter discoveryadapter;
	
	private BaseAPI<List<Travel_Model>> baseApiTravel;
	private IndexTravelAdapter indexTravelAdapter;
	private HandlerHelper handlerhelper;
	/**
	 * Index of the carousel page shown; code 3 advances it, and a swipe resets it through
	 * onPageSelected.
	 */
	private int adsIndex = 0;
	private Map<String,String> item;
	/**
	 * Written by the ad thread and read in case 2; each map gives the picture under "image" and
	 * the link under "url".
	 */
	private List<Map<String,String>> listIndexAds;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.indexfragment,null);
		headerview = (HeaderView)view.findViewById(R.id.headerview);
		scrollview = ViewHolder.get(view, R.id.scrollview);
		linearLayout1 = ViewHolder.get(view, R.id.linearLayout1);
		mygridview = ViewHolder.get(view, R.id.myGridView);
		myviewpager = ViewHolder.get(view, R.id.myviewpager);
		linear_travel = ViewHolder.get(view, R.id.linear_travel);
		linear_discover = ViewHolder.get(view, R.id.linear_discover);
		grvTravel = ViewHolder.get(view, R.id.grvTravel);
		travelsapi = new TravelsAPI(view.getContext());
		myviewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		handlerhelper = new HandlerHelper();
		handlerhelper.setHandlerListener(handlerlistener);
		listView = new ArrayList<View>();			
		listView.clear();
		pd = new ProgressDialog(context);
		pd.setMessage(getResources().getString(R.string.message_info));
		pd.setCanceledOnTouchOutside(false);
		// Every message code runs pd.dismiss(), so the dialog closes on the first load that
		// reports, whichever it is, or on the first carousel tick.
		pd.show();	
		Init();
		scrollview.scrollTo(0, 0);
		scrollview.smoothScrollTo(0, 0);
		
		timerTask = new ImageTimerTask();
		// The first tick comes after 500 ms, then one every 5000 ms; onDestroyView cancels only
		// this task, and the Timer itself stays with the fragment object.
		autoGallery.scheduleAtFixedRate(timerTask, 500, 5000);
		
		linear_travel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				intent = new Intent(context,TuhuaActivity.class);
				startActivity(intent);
				
			}
		});
		linear_discover.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {				
				intent = new Intent(context,DiscoveryActivity.class);
				startActivity(intent);
				
			}
		});
		setHeaderCamera();
		return view;
	}
	/**
	 * The three threads run at once, so codes 0, 1 and 2 can reach the listener in any order.
	 */
	private void Init() {
		
		/**
		 * 加载广告
		 */
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdsHelper adsHelper = new AdsHelper(context);
				listIndexAds = adsHelper.getIndexTopAds();
				// Code 2 is sent even for a null or empty ad list; case 2 checks that before
				// building pages.
				handlerhelper.onHandler("",2);
			}
		}).start();
		
		/**
		 * 加载旅行类表
		 */
		new Thread(new Runnable() {
			@Override
			public void run() {
				baseApiTravel = travelsapi.get_TravelList(1,6);
				// Code 0 is sent whatever the result; case 0 checks ResultOK before showing
				// anything.
				handlerhelper.onHandler("",0);
			}
		}).start();

		
		/**
		 * 发现数据
		 */
		new Thread(new Runnable() {
			@Override
			public void run() {		
				//加载探索数据
				basediscovery = new Discovery().discoveryList(1,3,1, "", 0);
				// A failed discovery load sends no message, so the grid stays empty.
				if(basediscovery.ResultOK()){					
					handlerhelper.onHandler("",1);
				}
			}
		}).start();
		
		// post queues the scroll on the view's message queue, so it runs after the content added
		// above is laid out and still lands at the top.
		scrollview.post(new Runnable() {
		      public void run() {
		    	  scrollview.fullScroll(ScrollView.FOCUS_UP);
		      }
		});
		
	}
	/**
	 * Dispatches by code: 0 fills the travel grid, 1 the discovery grid, 2 builds the ad carousel,
	 * 3 advances it.
	 */
	private HandlerHelper.HandlerListener handlerlistener = new HandlerHelper.HandlerListener(){
		@Override
		public void senMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				if(baseApiTravel.ResultOK()){					
					indexTravelAdapter = new IndexTravelAdapter(context, baseApiTravel.getResultData(), 300);
					grvTravel.setAdapter(indexTravelAdapter);
				}
				break;
			case 1:				
				// Any exception while building the discovery adapter is dropped, and the grid
				// keeps what it had.
				try {
					discoveryadapter = new StaggeredAdapter(context, basediscovery.getResultData(),R.layout.discovery_list_index);
					mygridview.setAdapter(discoveryadapter);
				} catch (Exception e) {}
				
				break;
			case 2:
				if(listIndexAds != null && listIndexAds.size() > 0){
					FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					// One page and one dot per ad: for 3 ads, listView gets 3 ImageViews and
					// linearLayout1 gets 3 dots, and each pass marks dot 0 as current.
					for(int i=0;i<listIndexAds.size();i++){
						item = listIndexAds.get(i);
						ImageView imgView = new ImageView(context);
						imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imgView.setLayoutParams(mParams);
						LiudaImageLoader.getInstance().setImage(item.get("image"),imgView);
						// The link rides on the view's tag, so the click handler reads it from
						// whichever view was tapped.
						imgView.setTag(item.get("url"));
						imgView.setOnClickListener(new View.OnClickListener() { 
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,WebBrowser.class);
								intent.putExtra("url", v.getTag().toString());
								startActivity(intent);
							}
						});
						listView.add(imgView);
						View v = LayoutInflater.from(context).inflate(
								R.layout.dot, linearLayout1, false);
						linearLayout1.addView(v);
						changemenu(0);
					}
					myviewpager.setAdapter(new viewPagerAdapter(listView));
					myviewpager.setCurrentItem(0);
					
				}
				break;
			case 3:
				// Wraps around: with 3 pages, adsIndex 2 becomes 3, equals the size, and goes back
				// to 0.
				adsIndex ++;
				if(adsIndex == listView.size()) {
					adsIndex = 0;
				}
				myviewpager.setCurrentItem(adsIndex);
				break;
			default:
				break;
			}
		}	
	};
	@Override
	public void onResume() {
		super.onResume();
		// The user is read again on each resume; setTitle runs here only for a signed-in user,
		// since onActivityCreated has already set the header once.
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		if(usermodel != null){
			setTitle();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The carousel ticks end with the view; onCreateView schedules them again.
		timerTask.cancel();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle();
	}
	/**
	 * index_title is set first and app_name last, so the header ends up showing app_name.
	 */
	protected void setTitle(){
		if(headerview != null){
			headerview.setActivityTitle(getResources().getString(R.string.index_title));
			imageLoader = new LiudaImageLoader();
			imageLoader.getDisplayImageOptions(Utility.px2dip(context, 300));
			bakbtn =(ImageView)headerview.getbakBtn();
			if(usermodel ==null){
				// With no signed-in user, the avatar falls back to a fixed drawable URI.
				imageLoader.setImageRound("drawable://2130837791", bakbtn);
			}else{
				imageLoader.setImageRound(usermodel.getIcon(), bakbtn);
			}
			bakbtn.setBackgroundResource(R.drawable.icon_userphoto_bg);
			bakbtn.setPadding(Utility.px2dip(context, 2), Utility.px2dip(context, 2),Utility.px2dip(context, 2), Utility.px2dip(context, 2));
			// Registers an empty back handler; taps on the avatar go to its own listener, which
			// opens the left menu.
			headerview.setOnbakClickListener(new HeaderView.bakClickListener(){
				@Override
				public void onbakClick(View v) {
				}
				
			});
			bakbtn.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					MainActivity.showLeft();
				}
			});
			headerview.setActivityTitle(getResources().getString(R.string.app_name));
		}
	}
	private ImageTimerTask timerTask;
	/**
	 * The Timer is created with the fragment object, so the task from each onCreateView is
	 * scheduled on the same Timer.
	 */
	Timer autoGallery = new Timer();
	/*
	 * 相机
	 */
	private void setHeaderCamera() {
		if(headerview != null){
			headerview.addToolsButton(R.id.btn_Camera,R.drawable.header_btn_camera);
			headerview.setOnToolsItemClickListener(headertoolsitemclicklistener);
		}
	}
	private HeaderView.ToolsBarItemClickListener headertoolsitemclicklistener = new HeaderView.ToolsBarItemClickListener(){
		@Override
		public void onItemClick(View v, int position, int id) {			
			// Only the camera button id has an action; any other tool item is ignored.
			switch(v.getId()){
			case R.id.btn_Camera:
				Intent intent = new Intent(context,Travels.class);
				startActivity(intent);
				break;
			default:
				break;						
			}		
		}	    	
	
	};
	/**
	 * After a swipe, updates the dots and stores the page in adsIndex, so the next tick continues
	 * from the page the user chose.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int index) {
			changemenu(index);
			adsIndex = index;
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	/**
	 * Every dot gets dot_on, then the one at idx gets dot_off, so the current page is the one with
	 * the dot_off drawable; idx must be below the dot count.
	 */
	private void changemenu(int idx) {
		for (int i = 0; i < linearLayout1.getChildCount(); i++) {
			linearLayout1.getChildAt(i).setBackgroundResource(R.drawable.dot_on);
		}
		linearLayout1.getChildAt(idx).setBackgroundResource(R.drawable.dot_off);
	}

	/**
	 * timeCondition starts true, so run sends code 3 straight away; while it is false, run sleeps
	 * 8 s and then waits on the task's monitor, and nothing here sets it false.
	 */
	class ImageTimerTask extends TimerTask {
		public volatile boolean timeCondition = true;
		@Override
		public void run() {
			synchronized(this){
				while (!timeCondition) {
					try {
						Thread.sleep(8000);
						wait();
					} catch (InterruptedException e) {
						// Thread.interrupted clears the interrupt flag, and the loop checks
						// timeCondition again.
						Thread.interrupted();
					}
				}
			}
			handlerhelper.onHandler("",3);
		}
	}
}
