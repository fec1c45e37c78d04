/*
 * Shows travel search results for the keyword passed in, loading one page at a time on a worker
 * thread and merging it into SearchListAdapter on the main thread. Pull-down reloads page 1 and
 * pull-up asks for the next page. mType records which of the two ran, and the handler uses it to
 * put rows at the top or append them. page, mType and list are shared between the worker and the
 * handler. Tapping a row opens TuhuaInfo with that item's fields.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.TravelsAPI;
import com.evmerio.Adapters.SearchListAdapter;
import com.evmerio.Models.Search_Trave_Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表
 */
public class SearchList extends BaseActivity {
	/**
	 * mType 1 means reload from the top and 2 means append; pagesize is sent as the page size of
	 * every request.
	 */
	private int page = 1, mType = 1, pagesize = 10;
	private List<Search_Trave_Model> list;
	private BaseAPI baseapi;
	private SearchListAdapter adapter;
	private Bundle bundle;
	private PullToRefreshListView mylistview;
	private ProgressDialog pd;
	private String keywords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.search_list);
		super.setTitle();
		btn_topRight.setImageResource(R.drawable.icon_header_search_new);

		bundle = getIntent().getExtras();
		if (bundle != null) {
			keywords = bundle.getString("keyword");
		}

		titleView.setText(keywords);
		btn_topRight.setVisibility(View.GONE);

		mylistview = (PullToRefreshListView) findViewById(R.id.mylistview);
		list = new ArrayList<Search_Trave_Model>();
		adapter = new SearchListAdapter(context, list);
		mylistview.setAdapter(adapter);
		mylistview.setMode(PullToRefreshBase.Mode.BOTH);

		// The dialog is shown once here, and the handler dismisses it on every reply, success or
		// failure.
		pd = ProgressDialog.show(context, getResources().getString(R.string.message_title), getResources().getString(R.string.message_info));
		initData();

		mylistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets paging so the reply is treated as a fresh first page.
				page = 1;
				mType = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mType = 2;
				// page goes from 1 to 2 on the first pull-up, and the request then sends page and
				// pagesize as the strings "2" and "10".
				page++;
				initData();
			}
		});

		mylistview.setOnItemClickListener(itemclicklistener);
		btn_topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		new Thread(new Runnable() {
			public void run() {
				// Runs on a worker thread, so page and pagesize are read as they stand when the
				// thread runs.
				baseapi = TravelsAPI.getInstance(context).searchGetList(keywords, page + "", pagesize + "");
				if (baseapi.ResultOK()) {
					// Replaces the list field with just this page, which the handler then hands to
					// the adapter.
					list = (List<Search_Trave_Model>) baseapi.getResultData();

					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					// 失败时也要关闭进度框
					handler.sendEmptyMessage(0);
				}
			}
		}).start();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (msg.what == 1) {// 成功加载数据
				// A null or empty page shows a toast instead of changing the adapter: "not found"
				// on a reload, "last page" when appending.
				if (list != null && list.size() > 0) {
					if (mType == 1) {
						adapter.addItemTop(list);
					} else {
						adapter.addItemLast(list);
					}
				} else {
					if (mType == 1) {
						CustomToast("未找到任何数据!", Toast.LENGTH_SHORT);
					} else {
						CustomToast("已到最后一页!", Toast.LENGTH_SHORT);
					}
				}

				// Both branches end the pull gesture, but only a success refreshes the adapter.
				adapter.notifyDataSetChanged();
				mylistview.onRefreshComplete();
			} else {
				mylistview.onRefreshComplete();
			}
		}
	};
	private AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the item through parent so the position is resolved by the list view's own
			// adapter.
			Search_Trave_Model model = (Search_Trave_Model) parent.getItemAtPosition(position);
			// Every extra TuhuaInfo receives comes from this row's model, including the map
			// position and zoom.
			Intent intent = new Intent(context, TuhuaInfo.class);
			intent.putExtra("touid", model.getUid());
			intent.putExtra("username", model.getUser_name());
			intent.putExtra("travel_id", model.getTravel_id());
			intent.putExtra("travel_title", model.getTitle());
			intent.putExtra("travel_description", model.getDescription());
			intent.putExtra("travel_defaultimage", model.getUrl());
			intent.putExtra("citylist", model.getCity_list());
			intent.putExtra("tuanid", model.getTuanid());
			intent.putExtra("product_title", model.getProduct_title());
			intent.putExtra("product_url", model.getProduct_url());
			intent.putExtra("supplier_name", model.getSupplier_name());
			intent.putExtra("share_url", model.getShare_url());
			intent.putExtra("usericon", model.getIcon());
			intent.putExtra("lat", model.getLatitude());
			intent.putExtra("lon", model.getLongitude());
			intent.putExtra("zoom", model.getZoom());

			startActivity(intent);

		}
	};

}
