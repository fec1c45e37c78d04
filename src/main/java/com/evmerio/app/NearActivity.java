/*
 * Lists nearby users in a pull-to-refresh list, 20 per page, and opens a user's SpaceActivity on
 * tap. Without a stored user it opens LoginActivity and sets up nothing else. Otherwise it
 * requests a location, shows a progress dialog and loads the first page. Each load runs
 * UserInfo.getNearUser on a background thread, which stores the result in listNearUser and posts
 * message 1. The handler then, on the main thread, dismisses the dialog, merges the page into the
 * adapter and ends the refresh. page and mType are shared by the refresh listener, the worker
 * thread and the handler: mType 1 reloads page 1 and 2 fetches the next page.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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

import java.util.List;

/**
 * 附近的人
 */
public class NearActivity extends BaseActivity {
	private com.handmark.pulltorefresh.library.PullToRefreshListView mylistview;
	private NearUserAdapter adapter;
	private ProgressDialog pd;
	private View rl_error_item;

	private LocationManager location;
	private UserModel usermodel;
	/**
	 * Replaced by the worker thread on every load and read by the handler after message 1 arrives.
	 */
	private BaseAPI<List<NearUserModel>> listNearUser;
	private int page = 1;
	private int page_size = 20;
	/**
	 * 1 for a pull-down reload from the first page, 2 for a pull-up next page.
	 */
	private int mType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_activity);
		context = this;
		
		this.usermodel = ExecSql.getExecSql(context).getUserInfo();
		if (null == this.usermodel) {
		    this.intent = new Intent(context, LoginActivity.class);
            this.intent.putExtra("cls", "");
            this.startActivity(intent);
		} else {
		    location = LocationManager.getInstance(context);// 获取位置信息
            // A failed lookup is only printed; initData still reads location.lon and location.lat.
            try {
                location.getlocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pd = new ProgressDialog(context);
            pd.setMessage("正在加载...");
            pd.show();
            this.initView();
            this.initData();   
		}
	}

	private void initView() {
		super.setHeaderView();
		headerview.setActivityTitle("附近的人");
		rl_error_item = findViewById(R.id.rl_error_item);
		mylistview = (PullToRefreshListView) findViewById(R.id.mylistview);
		this.listNearUser = new BaseAPI<List<NearUserModel>>();
		adapter = new NearUserAdapter(context, listNearUser.getResultData(),
				300);
		mylistview.setMode(PullToRefreshBase.Mode.BOTH);
		mylistview.setAdapter(adapter);
		mylistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets to the first page, e.g. from page 4 back to 1.
				page = 1;
				mType = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up moves to the next page, e.g. page 1 becomes 2, before loading.
				mType = 2;
				page++;
				initData();
			}

		});
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				NearUserModel user = (NearUserModel) parent.getItemAtPosition(position);
				Intent intent = new Intent(NearActivity.this.context, SpaceActivity.class);
				intent.putExtra("uid", Integer.valueOf(user.getUid()));
				intent.putExtra("index", 0);
				NearActivity.this.startActivity(intent);
			}
		});
	}

	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
			    // The network call runs off the main thread; longitude is passed before latitude.
			    NearActivity.this.listNearUser = new UserInfo().getNearUser(
						NearActivity.this.usermodel.getUid(), 
						NearActivity.this.location.lon,
						NearActivity.this.location.lat, 
						NearActivity.this.page,
						NearActivity.this.page_size);
				// While the location is not shown, each load asks to show it.
				if (!AppConfig.isShowLocation) {
					new UserInfo().keepLocationShown(NearActivity.this.usermodel.getUid());// 上传位置信息
				}
				// Views are touched only in the handler, which runs on the main thread.
				Message msg = NearActivity.this.handler.obtainMessage();
				msg.what = 1;
				NearActivity.this.handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity,
	 * the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// The dialog is shown only in onCreate, so later loads find it already dismissed.
				if (NearActivity.this.pd.isShowing()) {
				    NearActivity.this.pd.dismiss();
				}
				// A failed load shows the error view and leaves the list contents unchanged; its page is
				// asked for again on the next pull. Every load ends the refresh indicator.
				if (!NearActivity.this.listNearUser.ResultOK()) {
				    NearActivity.this.rl_error_item.setVisibility(View.VISIBLE);
				    if (NearActivity.this.mType == 2) {
				        NearActivity.this.page--;
				    }
				} else {
					// First-page results go through addItemTop and later pages through
					// addItemLast.
					if (NearActivity.this.mType == 1) {
					    NearActivity.this.adapter.addItemTop(NearActivity.this.listNearUser.getResultData());
					} else if (NearActivity.this.mType == 2) {
					    NearActivity.this.adapter.addItemLast(NearActivity.this.listNearUser.getResultData());
					}
					NearActivity.this.adapter.notifyDataSetChanged();
				}
				NearActivity.this.mylistview.onRefreshComplete();
			}
		}
	};
}
