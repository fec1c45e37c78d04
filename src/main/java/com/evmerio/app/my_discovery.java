/*
 * Lists the current user's own discovery posts in a pull-to-refresh grid, with paging, tap-to-open
 * and long-press delete after confirmation. initData fetches page `page` of size page_size on a
 * background thread into listDiscovery and posts what 1. The handler then passes the results to
 * addItemTop for a pull-down or to addItemLast for a pull-up, as set by mType. A long-press
 * records the pressed item, opens a confirmation screen with startActivityForResult, and on
 * RESULT_OK calls the delete API and posts what 2. The progress dialog pd is shown before the
 * first load and each delete, and every handler message dismisses it.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.Discovery;
import com.evmerio.Adapters.myDiscoveryAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.DiscoveryListModel;
import com.evmerio.Models.UserModel;
import com.evmerio.Widgets.HeaderView;

import java.util.List;
import java.util.Map;

public class my_discovery extends BaseActivity {
	private PullToRefreshGridView gridview;
	private BaseAPI<List<DiscoveryListModel>> listDiscovery;
	private myDiscoveryAdapter adapter;
	private UserModel usermodel;
	/**
	 * page is 1-based; pulling down resets it to 1, and pulling up increments it before fetching.
	 */
	private int page = 1;
	private int page_size = 12;
	/**
	 * Selects how a what 1 result is merged: 1 through addItemTop, 2 through addItemLast.
	 */
	private int mType = 1;
	private ProgressDialog pd;
	/**
	 * Request code that marks the delete confirmation in onActivityResult.
	 */
	private int DELDISCOVERY = 1;
	private DiscoveryListModel delmodel;
	private int delId;
	private int delPosition;
	private Map<String, String> delMap;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (msg.what == 1) {
				if (listDiscovery.ResultOK()) {
					if (mType == 1) {
						adapter.addItemTop(listDiscovery.getResultData());
					} else if (mType == 2) {
						if (listDiscovery.getResultData() != null
								&& listDiscovery.getResultData().size() > 0) {
							adapter.addItemLast(listDiscovery.getResultData());
						} else {
							CustomToast(
									getResources().getString(
											R.string.already_last_page),
									Toast.LENGTH_LONG);
						}
					}
				}
				// Runs even when ResultOK is false, so the pull indicator always resets.
				adapter.notifyDataSetChanged();
				gridview.onRefreshComplete();
			} else if (msg.what == 2) {
				if (delMap.size() < 0) {
					CustomToast("删除失败,请检查网络!", Toast.LENGTH_SHORT);
				} else {
					// A delete counts as done only when "result" is "true"; the adapter then drops
					// the item by its stored position and id.
					if (!delMap.get("result").equals("true")) {
						CustomToast("删除失败!", Toast.LENGTH_SHORT);
					} else {
						adapter.delItem(delPosition, delId + "");
						gridview.onRefreshComplete();
					}
				}
			}
		}
	};
	private HeaderView.ToolsBarItemClickListener toolsBarItemClick = new HeaderView.ToolsBarItemClickListener() {

		@Override
		public void onItemClick(View v, int position, int id) {
			// The camera tool button opens PublishDiscovery and closes this screen.
			if (v.getId() == R.id.image_price) {
				intent = new Intent(my_discovery.this, PublishDiscovery.class);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_discovery);
		context = this;
		super.setHeaderView();
		headerview.setActivityTitle(getResources().getString(R.string.txt_mydiscovery));
		headerview.addToolsButton(R.id.image_price, R.drawable.icon_menu_camare);
		headerview.setOnToolsItemClickListener(toolsBarItemClick);
        usermodel = ExecSql.getExecSql(context).getUserInfo();
        // Without a stored user, the login screen opens and this activity finishes, skipping init,
        // which needs usermodel.
        if(usermodel==null){
            intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            pd = new ProgressDialog(context);
            pd.setMessage(getResources().getString(R.string.message_info));
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            init();
            initData();
        }
	}

	private void init() {
		gridview = (PullToRefreshGridView) findViewById(R.id.gridview);
		gridview.setMode(PullToRefreshBase.Mode.BOTH);
		listDiscovery = new BaseAPI<List<DiscoveryListModel>>();
		// The adapter starts with listDiscovery's initial data before any fetch; later pages reach
		// it through addItemTop or addItemLast.
		adapter = new myDiscoveryAdapter(context, listDiscovery
				.getResultData(), handler, usermodel.getUid());
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DiscoveryListModel model = adapter
						.getItem(position);
				intent = new Intent(my_discovery.this,
						Discover_detailed.class);
				// The detail screen receives the id as a string, with type "1".
				intent.putExtra("id", model.getId() + "");
                intent.putExtra("type", "1");
				context.startActivity(intent);
			}
		});
		gridview.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item, position and id are kept in fields because the delete runs later in
				// onActivityResult; returning true consumes the long-press.
				delmodel = adapter.getItem(position);
				delPosition = position;
				delId = delmodel.getId();
				startActivityForResult(
						new Intent(context, AlertDialog.class)
								.putExtra("titleIsCancel", true)
								.putExtra("msg",
										getResources().getString(
												R.string.dialog_tip_title))
								.putExtra("cancel", true), DELDISCOVERY);
				return true;
			}
		});

		gridview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// A pull-down restarts from page 1 in top-merge mode.
						page = 1;
						mType = 1;
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						mType = 2;
						page++;
						initData();
					}

				});
	}
	private void initData() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				listDiscovery = new Discovery().discoveryList(page, page_size, 0, "",usermodel.getUid());
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	} 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request code DELDISCOVERY starts the delete; cancelling leaves the
		// grid unchanged.
		if (resultCode == android.app.Activity.RESULT_OK) {
			if (requestCode == DELDISCOVERY) {
				pd.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						delMap = new Discovery().discovery_del(delId + "",
								usermodel.getUid());
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}).start();
			}
		}
	}
}
