/*
 * Shows nearby users in a pull-to-refresh list, loaded 20 at a time. The view is inflated once and
 * kept in a field; when reused, it is detached from any old parent. Each load needs a signed-in
 * user. It then calls getNearUser on a worker thread with the location manager's lon and lat, and
 * the handler gets message 1 when it is done. mType tells the handler what to do: 1 (pull down,
 * page reset to 1) adds the items at the top, and 2 (pull up, next page) adds them at the end.
 */
package com.evmerio.Fragments;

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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.LocationManager;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.Adapters.NearUserAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.NearUserModel;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.AppConfig;
import com.evmerio.Utils.ViewHolder;
import com.evmerio.app.R;
import com.evmerio.app.SpaceActivity;

import java.util.List;

public class NearFragment extends Fragment{

	private View view;
	private PullToRefreshListView mylistview;
	private NearUserAdapter adapter;
	
	/**
	 * 1-based page number; a pull-up raises it and a failed pull-up lowers it again.
	 */
	private int page = 1;
	private int page_size = 20;
	/**
	 * 1 for a pull-down or first load, 2 for a pull-up; read by the handler to choose where new
	 * items go.
	 */
	private int mType=1;
	
	private LocationManager location;
	private View rl_error_item;
	private TextView tv_connect_errormsg;
	private BaseAPI<List<NearUserModel>> listNearUser;
	private UserModel usermodel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view survives across onCreateView calls; since a view can have only one parent, it
		// must leave the old container before being returned again.
		if(view == null){
			view = inflater.inflate(R.layout.conversation_history, container, false);
		}
		ViewGroup parent = (ViewGroup)view.getParent();
		if(parent != null){
			parent.removeView(view);
		}
		location = LocationManager.getInstance(getActivity());
		// Location errors are printed and ignored; the load then uses whatever lon and lat the
		// manager holds.
		try {
			location.getlocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	// The user is read once per onCreateView, and initData depends on it.
    	usermodel = ExecSql.getExecSql(getActivity()).getUserInfo();
		initView();
		initData();
		return view;
	}

	private void initView() {
		rl_error_item = ViewHolder.get(view, R.id.rl_error_item);
		mylistview = ViewHolder.get(view, R.id.mylistview);
		tv_connect_errormsg = (TextView) rl_error_item.findViewById(R.id.tv_connect_errormsg);
		
		listNearUser = new BaseAPI<List<NearUserModel>>();
		// The adapter starts from the result data of a fresh BaseAPI, before any request is made.
		adapter = new NearUserAdapter(getActivity(),listNearUser.getResultData(),300);
		mylistview.setMode(PullToRefreshBase.Mode.BOTH);//下拉刷新、上拉加载
		mylistview.setAdapter(adapter);
		mylistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down starts again from page 1, and its items go to the top.
				page = 1;
				mType=1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mType = 2;
				// For example, page 2 becomes 3, and the result is appended.
				page++;
				initData();
			}
		});
		
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NearUserModel user = (NearUserModel)parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),SpaceActivity.class);
				intent.putExtra("uid", Integer.valueOf(user.getUid()));
				intent.putExtra("index", 0);
				startActivity(intent);
				
			}
		});
		
	}


	private void initData() {
		// Nearby people need a signed-in user, as in NearActivity: without one the login screen opens.
		if (usermodel == null) {
			startActivity(new Intent(getActivity(), com.evmerio.app.LoginActivity.class));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Replaces the field from the worker thread; the handler reads it only after the
				// message below is sent.
				listNearUser = new UserInfo().getNearUser(usermodel.getUid(),location.lon,location.lat, page, page_size);
				// While the location is not shown, each load asks to show it.
				if(!AppConfig.isShowLocation){
					new UserInfo().keepLocationShown(usermodel.getUid());
				}
				Message msg = handler.obtainMessage();
				msg.what=1;
				handler.sendMessage(msg);
				
			}
		}).start();
		

	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				// On failure only the error row is shown, the list keeps its current items and a
				// failed next page is asked again on the next pull-up.
				if(!listNearUser.ResultOK()){
					rl_error_item.setVisibility(View.VISIBLE);
					if(mType==2){
						// For example, a pull-up that raised page from 2 to 3 and failed puts it
						// back to 2.
						page--;
					}
				}else{						
					if(mType==1){
						// Page-1 results are added at the top; later pages are added at the end.
						adapter.addItemTop(listNearUser.getResultData());
					}else if(mType==2){	
						adapter.addItemLast(listNearUser.getResultData());
					}
					adapter.notifyDataSetChanged();
				}
				// Ends the pull indicator whether the load failed or succeeded.
				mylistview.onRefreshComplete();
			}
		};
	};

}
