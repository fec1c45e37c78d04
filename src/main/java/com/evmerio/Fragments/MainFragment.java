/*
 * Hosts a ViewPager whose only page is a new IndexFragment, and sets up the same header as that
 * page: title, round avatar that opens the left menu, and a camera button that opens Travels. Page
 * selections are passed to an optional MyPageChangeListener. isFirst and isEnd compare the pager
 * position with the size of pagerItemList, which also backs the adapter.
 */
package com.evmerio.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.LiudaImageLoader;
import com.evmerio.Utils.Utility;
import com.evmerio.Widgets.HeaderView;
import com.evmerio.app.MainActivity;
import com.evmerio.app.R;
import com.evmerio.app.Travels;

import java.util.ArrayList;

public class MainFragment extends Fragment {
	private View mView;
	protected HeaderView headerview;
	private ViewPager mPager;
	private MyAdapter mAdapter;
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();
	private MyPageChangeListener myPageChangeListener;
	private MainFragment mainFragment;
	private Context context;
	private LiudaImageLoader imageLoader;
	private ImageView bakbtn;
	private UserModel usermodel;
	private int CAMERA = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.mainfragment, null);
		headerview = (HeaderView)mView.findViewById(R.id.headerview);	
		context = getActivity();
		mainFragment = this;
		mPager = (ViewPager) mView.findViewById(R.id.pager);                
		// A new IndexFragment is made on every onCreateView call.
		IndexFragment indexPage = new IndexFragment();
		// pagerItemList lives as long as this fragment object, so it is emptied before each
		// onCreateView call adds its page.
		pagerItemList.clear();
		pagerItemList.add(indexPage);
		
		mAdapter = new MyAdapter(getFragmentManager());
		mPager.setAdapter(mAdapter);        
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The outer listener is optional; when none is set, selections are dropped.
				if (myPageChangeListener != null) {
					myPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		}); 
		setHeaderCamera();
		return mView;
	}
	@Override
	public void onResume() {
		super.onResume();

		// The user is read again on each resume; setTitle runs here only for a signed-in user,
		// since onActivityCreated has already called it.
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		if(usermodel != null){
			setTitle();
		}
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
			switch(v.getId()){
			// Opens Travels; any other tool item is ignored.
			case R.id.btn_Camera:
				Intent intent = new Intent(context,Travels.class);	
				startActivity(intent);
				break;			
			default:
				break;						
			}		
		}	    	
	
	};
	
	public boolean isFirst() {
		// Needs onCreateView to have run, since mPager is only set there.
		return mPager.getCurrentItem() == 0;
	}
	//判断是否是最后一个页面
	public boolean isEnd() {
		// With the single page, position 0 equals size-1, so isFirst and isEnd are both true.
		return mPager.getCurrentItem() == pagerItemList.size()-1;
	}
	public class MyAdapter extends  FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);    
		}
		@Override
		public int getCount() {
			return pagerItemList.size();
		}
		@Override
		public Fragment getItem(int position) {
			// An out-of-range position gets the first page: with one page, position 1 returns the
			// IndexFragment.
			return position < pagerItemList.size() ? pagerItemList.get(position) : pagerItemList.get(0);
		}
	}

	public void setMyPageChangeListener(MyPageChangeListener l) {
		myPageChangeListener = l;
	}

	public interface MyPageChangeListener {
		/**
		 * Receives the page position each time the inner pager selects a page.
		 */
		abstract void onPageSelected(int pos);
	}
}
