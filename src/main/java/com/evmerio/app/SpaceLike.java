/*
 * Lists the items the user in the fragment arguments has liked, in a grid that supports
 * pull-to-refresh. A worker thread fetches one page as a list of string maps and posts message 1.
 * The main-thread handler converts each map to a Node_Model marked liked, skipping entries whose
 * type is "2". A pull down replaces the adapter's items and a pull up appends, using the same page
 * and mType rules as the discovery grid.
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
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.Adapters.SpaceLikeAdapter;
import com.evmerio.Models.Node_Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 个人空间Fragment
 * 
 */

public class SpaceLike extends Fragment {
	private Context context;
	private View view;
	private PullToRefreshGridView gridview;
	private Bundle bundle;
	private SpaceLikeAdapter adapter;
	private int uid;
	private int page = 1;
	private int page_size = 12;
	private int mType = 1;
	/**
	 * listModel is rebuilt on every reply from the raw maps in list, which the worker thread
	 * overwrites.
	 */
	private List<Node_Model> listModel;
	private List<Map<String, String>> list;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		// The view is reused across calls and detached from its old parent, as one view can have
		// only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.space_like, container, false);
		}
		/**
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
		listModel = new ArrayList<Node_Model>();

		gridview = (PullToRefreshGridView) view.findViewById(R.id.myGridView);
		adapter = new SpaceLikeAdapter(context, listModel);
		gridview.setMode(PullToRefreshBase.Mode.BOTH);
		gridview.setAdapter(adapter);

		gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// A pull down restarts at page 1; a pull up increments page first, for example
				// moving from page 1 to page 2.
				page = 1;
				mType = 1;
				likeData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				mType = 2;
				page++;
				likeData();
			}
		});

		likeData();
		return view;
	}

	private void likeData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Passes uid, "3", page and page_size to getUserLike, all but uid as strings.
				list = UserInfo.getUserLike(uid, "3", page + "", page_size
						+ "");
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
				// start from an empty page so an empty result is not mixed with the previous one
				listModel = new ArrayList<Node_Model>();
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						Map<String, String> map = list.get(i);
						// Type "2" entries are removed from list and skipped; i-- makes the
						// element that shifts into slot i be checked next. For [A type 1, B type
						// 2, C type 1], B is removed at i=1, i drops to 0, and the loop then reads
						// C at i=1.
						if (map.get("type").equals("2")) {
							list.remove(i);
							i--;
						} else {
							Node_Model model = new Node_Model();
							model.setUid(map.get("uid"));
							model.setAddress(map.get("address"));
							model.setDescription(map.get("description"));
							model.setId(map.get("id"));
							// The image id comes from discover_id when present, otherwise from
							// travel_detail_id.
							if (map.get("discover_id") != null) {
								model.setImageid(map.get("discover_id"));
							} else {
								model.setImageid(map.get("travel_detail_id"));
							}
							model.setTid(map.get("travel_id"));
							model.setInfoType(map.get("type"));
							model.setDate(map.get("date"));
							model.setImageuri(map.get("url"));
							// Every entry shown by this fragment is a liked item.
							model.setLike(true);
							listModel.add(model);
						}
					}
				}
				// A refresh hands the whole converted page to addItemTop, even when it is empty;
				// an append adds it after the current items.
				if (mType == 1) {
					adapter.addItemTop(listModel);
				} else if (mType == 2) {
					// listModel is never null here. It is empty when the whole page was filtered
					// out, so a page of only type "2" entries also shows the last-page toast.
					if (listModel == null || listModel.size() <= 0) {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.already_last_page), Toast.LENGTH_LONG).show();
					} else {
						adapter.addItemLast(listModel);
					}
				}
				adapter.notifyDataSetChanged();
				// The refresh indicator ends on every reply; a null list is handled the same as an
				// empty page.
				gridview.onRefreshComplete();
			}
		}
	};
}
