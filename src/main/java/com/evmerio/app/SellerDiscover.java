/*
 * Shows a paged grid of discovery items filtered by a keyword or a user id from the launching
 * intent, titled with the username or else the keyword. Each load runs Discovery.discoveryList on
 * a worker thread, stores the reply in discoveryModel and signals the handler. The handler puts
 * the results at the top on a reload or appends them on a pull-up. The refresh listener sets
 * currentPage and mType before each load.
 */
package com.evmerio.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.Discovery;
import com.evmerio.Adapters.StaggeredAdapter;
import com.evmerio.Models.DiscoveryListModel;

import java.util.List;

/**
 * 商家发现页面
 */
public class SellerDiscover extends BaseActivity {
	/**
	 * pagecount 20 is sent as the page size; mType 1 means reload and 2 means append.
	 */
	private int currentPage = 1, pagecount = 20, mType = 1, uid = 0;
	private String username = "", keywords = "";
	private PullToRefreshGridView gridView;
	private StaggeredAdapter adapter;
	private BaseAPI<List<DiscoveryListModel>> discoveryModel;
	private View view_empty_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (getIntent() != null) {
			// These extras feed both the title and every request.
			uid = getIntent().getExtras().getInt("uid");
			username = getIntent().getExtras().getString("username");
			keywords = getIntent().getExtras().getString("keywords");
		}
			
		setContentView(R.layout.seller_discover);

		super.setHeaderView();
		// The title uses username unless it is empty, and falls back to keywords.
		if (username.equals("")) {
			headerview.setActivityTitle(keywords);
		}
		else {
			headerview.setActivityTitle(username);	
		}

		view_empty_data = (View) this.findViewById(R.id.view_empty_data);
		gridView = (PullToRefreshGridView) findViewById(R.id.gridview);

		discoveryModel = new BaseAPI<List<DiscoveryListModel>>();
		// The adapter starts from a BaseAPI created here, before any reply arrives.
		adapter = new StaggeredAdapter(this, discoveryModel.getResultData(), R.layout.discovery_list);
		gridView.setAdapter(adapter);

		initData();

		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				currentPage = 1;
				mType = 1;
				initData();
			}

			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				mType = 2;
				currentPage++;
				initData();
			}
		});
	}

	private void initData() {
		new Thread(new Runnable() {
			public void run() {
				// Replaces discoveryModel with the reply; the third argument is always 0 here.
				discoveryModel = new Discovery().discoveryList(currentPage, pagecount, 0, keywords, uid);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != 1) {
				return;
			}
			// Every reply reaches the handler, and ResultOK decides whether its data goes to the
			// adapter, with mType choosing top or end.
			if (discoveryModel.ResultOK()) {
				if (mType == 1) {
					adapter.addItemTop(discoveryModel.getResultData());
				} else {
					adapter.addItemLast(discoveryModel.getResultData());
				}
			} else if (adapter.getCount() == 0) {
				// A failed load hides the grid only while it shows nothing, so a failed next page
				// keeps the goods already shown (and the grid that pulls again).
				view_empty_data.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			gridView.onRefreshComplete();
		}

	};
}
