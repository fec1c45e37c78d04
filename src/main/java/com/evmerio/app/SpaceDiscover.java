/*
 * Lists the discoveries of the user whose "uid" arrives in the fragment arguments, in a grid that
 * supports pull-to-refresh. A pull down reloads from page 1, and a pull up asks for the next page.
 * Each load runs on a worker thread that stores its reply in listDiscovery and posts message 1;
 * the main-thread handler then replaces or extends the adapter's items according to mType. Tapping
 * an item opens its detail screen.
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
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.Discovery;
import com.evmerio.Adapters.myDiscoveryAdapter;
import com.evmerio.Models.DiscoveryListModel;

import java.util.List;

/**
 * 个人空间Fragment
 * 
 */

public class SpaceDiscover extends Fragment {
	private Context context;
	private PullToRefreshGridView gridview;
	private Bundle bundle;
	private View view;
	private myDiscoveryAdapter adapter;
	private int uid;
	/**
	 * page is 1-based and page_size gives the items per request; mType 1 means a refresh placed
	 * through addItemTop, 2 means an append.
	 */
	private int page = 1;
	private int page_size = 12;
	private int mType = 1;
	private BaseAPI<List<DiscoveryListModel>> listDiscovery;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is kept across onCreateView calls and detached from any earlier parent, because
		// a view can have only one parent and re-adding it would throw.
		if (view == null) {
			view = inflater.inflate(R.layout.space_discovery, container, false);
		}
		/*
		 * Parent view exists.Remove it.
		 */
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getInt("uid");
		}
		context = view.getContext();
		listDiscovery = new BaseAPI<List<DiscoveryListModel>>();
		gridview = (PullToRefreshGridView) view.findViewById(R.id.myGridView);
		adapter = new myDiscoveryAdapter(context, listDiscovery.getResultData(),
				handler,
				uid);
		// BOTH enables the pull-down and pull-up gestures that the refresh listener handles.
		gridview.setMode(PullToRefreshBase.Mode.BOTH);
		gridview.setAdapter(adapter);

		init();
		initData();
		return view;
	}

	private void init() {
		gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull down restarts at page 1. A pull up increments page before fetching, so
				// after page 1 the next request asks for page 2 with 12 items.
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

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each grid item is a DiscoveryListModel; the detail screen gets its id as text,
				// along with type "1".
				DiscoveryListModel model = (DiscoveryListModel) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(context, Discover_detailed.class);
				intent.putExtra("id",
						String.valueOf(model.getId()));
				intent.putExtra("type", "1");
				context.startActivity(intent);
			}
		});

	}

	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The reply replaces listDiscovery, which the handler reads once message 1 reaches
				// the main thread.
				listDiscovery = new Discovery().discoveryList(page, page_size,
						0, "", uid);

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
				// Only a successful result updates the grid; every result ends the refresh indicator.
				if (listDiscovery.ResultOK()) {
					if (mType == 1) {
						adapter.addItemTop(listDiscovery.getResultData());
					} else if (mType == 2) {
						// A null or empty appended page means there are no more items: a toast is
						// shown and nothing is added.
						if (listDiscovery.getResultData() == null
								|| listDiscovery.getResultData().size() <= 0) {
							Toast.makeText(context,
									context.getResources().getString(R.string.already_last_page), Toast.LENGTH_LONG).show();
						} else {
							adapter.addItemLast(listDiscovery.getResultData());
						}
					}
					adapter.notifyDataSetChanged();
				} else if (mType == 2) {
					page--; // a failed page is asked for again on the next pull
				}
				gridview.onRefreshComplete();
			}
		}
	};

}
