/*
 * Shows one category's items in a pull-to-refresh grid, with the category id taken from the
 * fragment arguments. Each fetch runs on a background thread and stores its result in
 * discoveryModel, then posts message 1. The handler uses mType to choose the merge: 1 puts a fresh
 * first page at the top, and 2 appends the next page or shows a last-page toast. The root view is
 * inflated once and reused across onCreateView calls.
 */
package com.evmerio.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.huewu.pla.lib.internal.XListView;
import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.Discovery;
import com.evmerio.Adapters.StaggeredAdapter;
import com.evmerio.Models.DiscoveryListModel;

import java.util.List;

/**
 * 发现列表
 * 
 */
public class DiscoveryList extends Fragment implements XListView.IXListViewListener {

	// 视图
	private View view;
	private Context context;
	// 发现列表页接口
	private BaseAPI<List<DiscoveryListModel>> discoveryModel;
	/**
	 * Set from the "id" argument that DiscoveryActivity.newInstance supplies.
	 */
	private Integer id;// 获取传递的id
	private Bundle bundle;
	/**
	 * Pages count from 1; a refresh resets it to 1 and a load-more adds 1, so after pages 1 and 2
	 * the next request asks for page 3.
	 */
	private int currentPage = 1;
	private int pagecount = 20;// 20条数据
	private PullToRefreshGridView gridView;
	private StaggeredAdapter adapter;
	/**
	 * 1 means refresh and 2 means load more; it is set before the fetch thread starts and read by
	 * the handler when the result arrives.
	 */
	private int mType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取传递过来的ID
		bundle = getArguments();
		// The fragment must be created with arguments, otherwise getArguments returns null and
		// this line throws.
		id = bundle.getInt("id");// 获取传递过来的id
	}

	// 视图只创建一次，之后复用
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.discovery_viewpage_item,
					container, false);
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		context = view.getContext();

		gridView = (PullToRefreshGridView) view.findViewById(R.id.gridview);
		// 支持上拉和下拉刷新
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		// An empty BaseAPI supplies the adapter's initial data until the first fetch completes.
		discoveryModel = new BaseAPI<List<DiscoveryListModel>>();
		adapter = new StaggeredAdapter(context,
				discoveryModel.getResultData(), R.layout.discovery_list);
		gridView.setAdapter(adapter);
		// Each view creation starts a reload of page 1.
		onRefresh();
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				currentPage = 1;
				mType = 1;
				imageDiscoveryList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				mType = 2;
				currentPage += 1;
				imageDiscoveryList();
			}
		});
		return view;
	}

	/**
	 * 获取发现列表
	 * 
	 */
	private void imageDiscoveryList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Blocking call on the worker thread; the result replaces discoveryModel for the
				// handler to read.
				discoveryModel = new Discovery().discoveryList(currentPage,
						pagecount, id, "", 0);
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
			switch (msg.what) {
			case 1:
				if (discoveryModel.ResultOK()) {
					//设置上拉刷新和下拉刷新
					if (mType == 1) {
						adapter.addItemTop(discoveryModel
								.getResultData());
					} else if (mType == 2) {
						if (discoveryModel.getResultData()!=null
								&& discoveryModel
										.getResultData().size() > 0) {
							adapter.addItemLast(discoveryModel
									.getResultData());
						} else {
							// An empty or missing page on load-more only shows the last-page
							// message; nothing is appended.
							Toast.makeText(context,
									getResources().getString(R.string.already_last_page), Toast.LENGTH_LONG).show();
						}
					}

				}
				// Runs even on a failed result, so the pull indicator always stops.
				adapter.notifyDataSetChanged();
				gridView.onRefreshComplete();
				break;

			}
		}
	};

	@Override
	public void onRefresh() {
		// The XListView callbacks set the same page and mode values as the pull listener above.
		mType = 1;
		currentPage = 1;
		imageDiscoveryList();
	}

	@Override
	public void onLoadMore() {
		mType = 2;
		currentPage += 1;
		imageDiscoveryList();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("onActivityCreated = ");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
