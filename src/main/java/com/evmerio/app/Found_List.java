/*
 * Shows a pull-to-refresh grid of results fetched page by page for the id and keyword in the
 * launching intent's extras. Each pull calls initData, which fetches a page on a new thread,
 * stores it in the shared map field and posts message 1. The handler then reads map on the main
 * thread, passes the parsed results to the adapter and ends the refresh. mType records the
 * gesture: 1 for pull-down, 2 for pull-up.
 */
package com.evmerio.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evmerio.APIHelper.Found;
import com.evmerio.Adapters.FoundListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Found_List extends BaseActivity {

	private PullToRefreshGridView gridView;
	private Bundle bundle;
	private String id, type, title,keyWords;
	private Map<String, String> map;
	private FoundListAdapter adapter;
	private List<Map<String, String>> list;
	/**
	 * pageindex starts at 1, so the first pull-up asks for page 2 of 10 items.
	 */
	private int pageindex = 1, pagecount = 10, mType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.found_list);
		context = this;
		bundle = this.getIntent().getExtras();
		// Without extras, id, keyWords and title stay null and are passed on as null.
		if (bundle != null) {
			id = bundle.getString("id");
			keyWords=bundle.getString("keyword");
			title=bundle.getString("title");
		}
		super.setTitle();
		titleView.setText(title);
		btn_topRight.setVisibility(View.GONE);

		gridView = (PullToRefreshGridView) findViewById(R.id.gridview);
		list = new ArrayList<Map<String, String>>();
		list.clear();
		adapter=new FoundListAdapter(context, list);
		gridView.setAdapter(adapter);
		initData();

		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				pageindex = 1;
				mType = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				mType = 2;
				// Incremented before the request whatever it returns, so each further pull-up asks
				// for the next page number.
				pageindex++;
				initData();
			}
		});

		gridView.setMode(PullToRefreshBase.Mode.BOTH);

		// Back button closes this screen
		btn_topLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Found_List.this.finish();
			}
		});
	}

	private void initData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The map field is written here on the worker thread and read in handleMessage
				// only after this message is sent.
				map = Found.foundList(pageindex, pagecount, id,keyWords);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// An empty map or a non-200 code shows one toast for mType 1 and another for mType
				// 2, and passes no items to the adapter.
				if (map != null && map.size() > 0) {
					if (!map.get("code").equals("200")) {
						if (mType == 1) {
							CustomToast("\u672a\u627e\u5230\u4efb\u4f55\u6570\u636e!", Toast.LENGTH_SHORT);
						} else {
							CustomToast("\u5df2\u5230\u6700\u540e\u4e00\u9875!", Toast.LENGTH_SHORT);
						}
					} else {
						// The field is reassigned here, so it no longer refers to the list given
						// to the adapter's constructor.
						list = webutils.resolveData(map.get("result"));
						if (mType == 1) {
							adapter.addItemTop(list);
						} else {
							adapter.addItemLast(list);
						}
					}
				} else {
					if (mType == 1) {
						CustomToast("\u672a\u627e\u5230\u4efb\u4f55\u6570\u636e!", Toast.LENGTH_SHORT);
					} else {
						CustomToast("\u5df2\u5230\u6700\u540e\u4e00\u9875!", Toast.LENGTH_SHORT);
					}
				}
				// Runs on every outcome, so the refresh indicator is cleared even when no data
				// arrived.
				adapter.notifyDataSetChanged();
				gridView.onRefreshComplete();
			}
		}
	};

}
