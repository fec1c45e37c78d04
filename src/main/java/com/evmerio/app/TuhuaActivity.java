/*
 * Shows a paged list of travel records in a pull-to-refresh list, with the signed-in user's group
 * panel and an ad banner above it, and opens detail, search, group and camera screens from it.
 * Background threads fetch the group, each list page and the ad, then post message codes 5, 1 and
 * 4 to myhandler, which updates the views on the main thread. The refresh listener sets page and
 * mType before calling initData, and the handler reads mType to put the fetched page at the top or
 * the bottom. A camera shot is tracked through the static PHOTOURI until onActivityResult checks
 * it.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evmerio.APIHelper.AdsHelper;
import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.JsonHepler;
import com.evmerio.APIHelper.TravelsAPI;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.Adapters.TuhuaAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.GroupModel;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.Camera;
import com.evmerio.Utils.LiudaImageLoader;
import com.evmerio.Widgets.HeaderView;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 涂花，写游记，带照片
 */
public class TuhuaActivity extends BaseActivity {
	private ProgressDialog pd;
	/**
	 * Set from Camera.getCameraPhoto when the camera button is tapped; onActivityResult opens
	 * Travels only while it is non-null, and any non-OK result resets it.
	 */
	public static String PHOTOURI;
	private List<Map<String, String>> memberlist;
	private List<Map<String, String>> tourlist;
	private TextView tuan_memberview, lvxingsheview;
	private Map<String, String> tuan_map;
	private GroupModel tuan;
	private LinearLayout msglayout;
	private TextView msgview;
	private ImageView adsview;
	private RelativeLayout adslayout;
	private PullToRefreshListView mylistview;
	/**
	 * Holds only the most recently fetched page, replaced by each load thread; the adapter was
	 * built with the first empty list and later gets each page through addItemTop or addItemLast.
	 */
	private List<Travel_Model> list;
	private TuhuaAdapter adapter;
	private LinearLayout mypanel, toos_layout;
	private UserModel usermodel;// 用户操作类参数
	private Travel_Model tmodel;
	private ImageView leftbtn;
	private AdsHelper adshelper;
	private Map<String, String> adsmap;
	private BaseAPI baseapi;
	private TravelsAPI travelsapi;
	private List<Travel_Model> sublist;
	/**
	 * Pull-up raises it by one per gesture (after two pull-ups from the start it is 3); pull-down
	 * resets it to 1.
	 */
	private int page = 1;// 显示第几页，初始值是第一页
	/**
	 * 1 means a first load or pull-down, whose rows go to the top of the adapter; 2 means a
	 * pull-up, whose rows are appended.
	 */
	private int mType = 1;// 用来确定是那种加载模式
	private int pagesize = 10;// 每页显示条数
	private Boolean loadmore = true;// 是否加载更多
	/**
	 * Request code passed to the camera and matched by case 1 in onActivityResult, so the two must
	 * stay equal.
	 */
	private int CAMERA = 1;// 打开相机
	private Boolean refresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuhuaactivity);
		// Allows the update check on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		context = TuhuaActivity.this;
		// Must run before headerview is used on the next lines.
		super.setHeaderView();
		leftbtn = (ImageView) headerview.getbakBtn();
		headerview.setActivityTitle(getResources()
				.getString(R.string.tuhua));
		headerview.addToolsButton(R.id.btn_search, R.drawable.header_btn_search);
		headerview.addToolsButton(R.id.btn_Camera, R.drawable.header_btn_camera);
		headerview.setOnToolsItemClickListener(headertoolsitemclicklistener);
		mypanel = (LinearLayout) findViewById(R.id.mypanel);
		toos_layout = (LinearLayout) findViewById(R.id.toos_layout);
		tuan_memberview = (TextView) findViewById(R.id.tuanmember);
		lvxingsheview = (TextView) findViewById(R.id.lvxingshe);
		adsview = (ImageView) findViewById(R.id.image_ads);
		adslayout = (RelativeLayout) findViewById(R.id.adslayout);
		msglayout = (LinearLayout) findViewById(R.id.msglayout);
		msgview = (TextView) findViewById(R.id.msgview);
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		// The signed-in user's group fills the group panel (message 5).
		if (usermodel != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					BaseAPI<GroupModel> group = new UserInfo().getGroupInfoByUid(usermodel.getUid());
					if (group.ResultOK()) {
						tuan = group.getResultData();
						tuan_map = JsonHepler.getInstance().getJsonMap(group.getResultString());
						myhandler.sendEmptyMessage(5);
					}
				}
			}).start();
		}
		adshelper = AdsHelper.getInstance(context);
		mylistview = (PullToRefreshListView) findViewById(R.id.mylistview);
		list = new ArrayList<Travel_Model>();
		list.clear();
		adapter = new TuhuaAdapter(context, list);
		mylistview.setAdapter(adapter);
		// BOTH turns on pull-down and pull-up, which map to the two listener methods below.
		mylistview.setMode(PullToRefreshBase.Mode.BOTH);
		travelsapi = new TravelsAPI(context);
		mylistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 1;
						mType = 1;
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mType = 2;
						page++;
						initData();
					}
				});
		mylistview.setOnItemClickListener(itemclicklistener);
		// Shown before the first load and dismissed by the message 1 handler, which runs after
		// both a successful and a failed fetch.
		pd = ProgressDialog.show(context, "",
				getResources().getString(R.string.message_info));
		initData();
	}

	/*
	 * 头部面板子按钮点击事件
	 */
	private HeaderView.ToolsBarItemClickListener headertoolsitemclicklistener = new HeaderView.ToolsBarItemClickListener() {

		@Override
		public void onItemClick(View v, int position, int id) {
			switch (v.getId()) {
			case R.id.btn_Camera:
				PHOTOURI = null;
				// 打开相机
				PHOTOURI = Camera.getCameraPhoto(context, CAMERA);
				break;

			case R.id.btn_search:
				intent = new Intent(context, SearchActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
	/*
	 * 列表单击事件
	 */
	private AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A null item starts nothing; otherwise the model's fields are copied into extras for
			// TuhuaInfo.
			tmodel = (Travel_Model) parent.getItemAtPosition(position);
			if (tmodel != null) {
				Intent intent = new Intent(context, TuhuaInfo.class);
				intent.putExtra("touid", tmodel.getUid());
				intent.putExtra("username", tmodel.getUserName());
				intent.putExtra("travel_id", tmodel.getTravel_id());
				intent.putExtra("travel_title", tmodel.getTravel_name());
				intent.putExtra("travel_description",
						tmodel.getTravel_description());
				intent.putExtra("travel_defaultimage",
						tmodel.getDefaultimage());
				intent.putExtra("citylist", tmodel.getCity_list());
				intent.putExtra("tuanid", tmodel.getTuanid());
				intent.putExtra("product_title", tmodel.getProduct_title());
				intent.putExtra("product_url", tmodel.getProduct_url());
				intent.putExtra("supplier_name", tmodel.getSupplier_name());
				intent.putExtra("share_url", tmodel.getShare_url());
				intent.putExtra("usericon", tmodel.getUsericon());
				
				intent.putExtra("lat", tmodel.getLatitude());
				intent.putExtra("lon", tmodel.getLongitude());
				intent.putExtra("zoom", tmodel.getZoom());
				startActivity(intent);
			}
		}
	};
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views. Codes: 1 a list page is done, 4 the ad map is ready, 5 the group
	 * info is ready.
	 */
	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// An empty or missing page shows the message panel only when nothing is loaded.
				if (list == null || list.size() == 0) {
					if (adapter.getCount() == 0) {
						msglayout.setVisibility(View.VISIBLE);
						mylistview.setVisibility(View.GONE);
					}
				} else {
					msglayout.setVisibility(View.GONE);
					mylistview.setVisibility(View.VISIBLE);
					if (mType == 1) {
						// mType is read at handling time, so it reflects the last gesture, not
						// necessarily the one that started this fetch.
						adapter.addItemTop(list);
					} else if (mType == 2) {
						adapter.addItemLast(list);
					}
				}
				adapter.notifyDataSetChanged();
				mylistview.onRefreshComplete();
				pd.dismiss();
			// Case 1 has no break, so every page load also runs setADS before leaving the switch.
			case 4:
				setADS();
				break;
			case 5:
				mypanel.setVisibility(View.VISIBLE);
				// tuan_map is assigned in the group thread before message 5 is sent, so it is set
				// by the time this runs.
				tuan_memberview.setText(tuan_map.get("group_name"));
				lvxingsheview.setText(tuan_map.get("dname"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts a list fetch on each call and an ad fetch only while the ad has not been closed; the
	 * two threads finish in any order and each reports through myhandler.
	 */
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; list is replaced with just the fetched page.
				baseapi = travelsapi.get_TravelList(page, pagesize);
				if (baseapi.ResultOK()) {
					// The cast is unchecked; get_TravelList is relied on to return Travel_Model
					// items.
					list = (List<Travel_Model>) baseapi.getResultData();
					Message msg = myhandler.obtainMessage();
					msg.what = 1;
					myhandler.sendMessage(msg);
				} else {
					// A failed load is shown as a missing page, so the dialog and the spinner stop.
					list = null;
					myhandler.sendEmptyMessage(1);
				}
			}

		}).start();
		// After btn_del sets ads_close, later refreshes skip the ad request entirely.
		if (adshelper.ads_close == false) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					adsmap = adshelper.getAds();
					Message msg = myhandler.obtainMessage();
					msg.what = 4;
					myhandler.sendMessage(msg);
				}
			}).start();
		}
	}

	/*
	 * 所有单击事件
	 */
	public void btn_Click(View v) {
		switch (v.getId()) {
		case R.id.btn_Refresh:
			initData();
			break;
		case R.id.btn_Msg: {
			Intent intent = new Intent(context, GroupMessage.class);
			Bundle bundle = new Bundle();
			// Reads tuan_map, which only the group thread fills after a successful group request.
			bundle.putString("group_id", tuan_map.get("id"));
			bundle.putString("groupnumber", tuan_map.get("group_number"));
			bundle.putString("groupname", tuan_map.get("group_name"));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		case R.id.btn_linktuan: {
			Intent intent = new Intent(context, GroupIntroduce.class);
			// Passes the whole GroupModel, which putExtra accepts only as a Serializable or
			// Parcelable value.
			intent.putExtra("group", tuan);
			startActivity(intent);
			break;
		}
		case R.id.btn_del:
			// Hides the banner now and, through ads_close, stops initData from fetching it again.
			adslayout.setVisibility(View.GONE);
			adshelper.ads_close = true;
			break;
		case R.id.image_ads:
			// "app-register" ads open DalibaoActivity; "web-uri" ads open the browser only when
			// the url is non-empty. Before the ad is in (or when its fetch failed), or for an ad
			// without a type, a tap does nothing.
			if (adsmap == null) {
				break;
			}
			if ("app-register".equals(adsmap.get("type"))) {
				Intent in = new Intent(context, DalibaoActivity.class);
				startActivity(in);
			}
			if ("web-uri".equals(adsmap.get("type"))
					&& !adsmap.get("url").equals("")) {
				Intent in = new Intent(context, WebBrowser.class);
				in.putExtra("url", adsmap.get("url"));
				startActivity(in);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than RESULT_OK discards the pending photo path.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The requestCode check repeats the case label; the real gate is that a photo path
				// was recorded when the camera was opened.
				if (requestCode == CAMERA && PHOTOURI != null) {
					Intent intent = new Intent(context, Travels.class);
					startActivity(intent);
				}
				break;
			}
		} else {
			PHOTOURI = null;
		}
	}

	/*
	 * 广告显示
	 */
	private void setADS() {
		// A null or empty ad map leaves the banner image as it was.
		if (adsmap != null && adsmap.size() > 0) {
			LiudaImageLoader.getInstance().setImage(adsmap.get("image"),
					adsview);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Animations are cancelled both when the screen becomes visible and when it stops.
		super.cancelAnims();
	}

	@Override
	protected void onStop() {
		super.onStop();
		super.cancelAnims();
	}
}
