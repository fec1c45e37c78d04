/*
 * Shows the user's travels in a pull-to-refresh list, combining travels stored on the device with
 * pages fetched from the server. Init runs on a worker thread. It downloads a page, drops travels
 * already stored locally or queued for deletion, stores the rest as new local travels, and posts
 * message 100 to myhandler, which refills the adapter from the local table. The pairs of ids for
 * newly stored server travels build up in onlinetravelid, and AppService receives that list when
 * it connects. A long press deletes a travel locally and queues a server-side delete task, which
 * later fetches respect.
 */
package com.evmerio.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.MyTravel;
import com.evmerio.APIHelper.TaskAPI;
import com.evmerio.APIHelper.TravelImagesAPI;
import com.evmerio.APIHelper.TravelsAPI;
import com.evmerio.Adapters.MyTravelsAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.Node_Model;
import com.evmerio.Models.Task_Model;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Models.UserModel;
import com.evmerio.Services.AppService;
import com.evmerio.Utils.FileUtils;
import com.evmerio.Widgets.HeaderView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class MyTravels extends BaseActivity  {
	
	private PullToRefreshListView listview;
	
	private Context context;
	/**
	 * Page asked of the server. A pull-up raises it before fetching, and a failed fetch lowers it
	 * again, so the same page is asked for on the next pull.
	 */
	private int currentPage = 1;
	private int page_size = 10;  //一页多少条
	private BaseAPI baseapi;
	private MyTravel mytravel;
	/**
	 * Reused for every row tap; each tap overwrites its id extra before starting Travels.
	 */
	private Intent gotravelintent;
	private Travel_Model model;
	private UserModel usermodel;
	private List<Travel_Model> modellist;
	private List<Travel_Model> mytravel_list;
	private TravelsAPI travelsapi;
	private PopupWindow pop;
    private ExecutorService executorService;
    private ServiceConnection mServiceConnection;
    private List<Node_Model> mynodelist;
    private Node_Model nodemodel;
    private TravelImagesAPI imageapi;
    /**
     * Maps a server travel_id to the server's model and is filled by Init. Entries are only ever
     * added, so ids from earlier pages stay in it.
     */
    private Map<String, Object> travel_map;
	private ProgressDialog pd;
	private DisplayImageOptions options;
	/**
	 * Pairs of {server travel_id, local id}. Init appends one for each travel it copies down, the
	 * update listener replaces the contents with a single pair, and AppService receives the list
	 * when the service connects.
	 */
	private List<String[]> onlinetravelid;
	private MyTravelsAdapter adapter;
	private int mType = 1;
	private TaskAPI taskapi;
	private RelativeLayout mylayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytravels);
		context = this;
		super.setHeaderView();
		headerview.setActivityTitle(getString(R.string.txt_mytravel));
		headerview.addToolsButton(R.id.image_add,R.drawable.tools_add);
		headerview.setOnToolsItemClickListener(toolsBarItemClickListener);
		travel_map = new HashMap<String, Object>();
		listview = (PullToRefreshListView)findViewById(R.id.listview);
        mylayout = (RelativeLayout) this.findViewById(R.id.mylayout);

        travelsapi = new TravelsAPI(context);
        imageapi = TravelImagesAPI.getInstance(context);
        mytravel = new MyTravel(context);
        usermodel = ExecSql.getExecSql(context).getUserInfo();
        gotravelintent = new Intent(context, Travels.class);
        taskapi = TaskAPI.getInstance(context);
        
        options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.showImageOnLoading(R.drawable.empty_photo)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		onlinetravelid = new ArrayList<String[]>();
		// Rows with travel_status 2 are left out here and in every reload in Init. The adapter
		// starts with these rows, so stored travels show before the server answers.
		modellist = mytravel.get_TravelList("travel_status!=2");
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnItemClickListener(itemclicklistener);
		listview.getRefreshableView().setOnItemLongClickListener(itemlonglistener);
		adapter = new MyTravelsAdapter(context, modellist);
		adapter.SetOnTravelUpdateListener(travelupdatelistener);
		listview.setAdapter(adapter);

		Init();
		
		// Dismissed by myhandler on message 100, which ends this first Init.
		pd = new ProgressDialog(context);
		pd.setMessage(this.getResources().getString(R.string.message_info));  
		pd.show();
		
	    // Runs once AppService is bound through bindService. The service is handed onlinetravelid
	    // and myhandler for the download.
	    mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				AppService myservice = ((AppService.MyBinder) service)
						.myservice();
				myservice.doDownLoadMyTravels(onlinetravelid, myhandler);
			}
		};
		
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts at page 1. The rows always come from the local table, so
				// nothing already stored drops out of the list.
				currentPage = 1;
				mType = 1;
				Init();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for the next page; if that fetch fails, Init puts currentPage back.
				mType = 2;
				currentPage = currentPage + 1;
				Init();
			}
		});
	}
	
	private AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Read through the AdapterView: the pull-to-refresh header row shifts the position.
			gotravelintent.putExtra("id", ((Travel_Model) parent.getItemAtPosition(position)).getLocalid());
			startActivity(gotravelintent);
		}
	};
	
	private AdapterView.OnItemLongClickListener itemlonglistener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(final AdapterView<?> parent, View view,final int position, long id) {
			Dialog alertDialog = new android.app.AlertDialog.Builder(context)
			.setMessage(getString(R.string.dialog_tip_title_trip))
			.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which)
					{
						// Read through parent, like the tap listener, because of the header row
						// offset.
						Travel_Model tmodel = (Travel_Model)parent.getItemAtPosition(position);
						// The local row and folder are removed first, then the adapter drops the
						// item, so the list updates without a reload.
						del_Travel(tmodel);
						adapter.removeItems(tmodel);
						adapter.notifyDataSetChanged();
					}})
			.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			alertDialog.show();
			return true;
		}
	};
	
    private Handler myhandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 0:
    			// Message 0 starts a fresh fetch of the current page, which ends in message 100
    			// and a reloaded list.
    			Init();
    			break;
    		case 100:
    			// pd may be the dialog from onCreate or the one made by the update listener;
    			// either one is closed here.
    			if(pd.isShowing())
    				pd.dismiss();
    			// modellist holds all local travels, so it replaces the rows on either pull.
    			adapter.addItemTop(modellist);
    			adapter.notifyDataSetChanged();
    			// Ends the pull-to-refresh indicator; this runs after every Init, whether or not a
    			// pull started it.
    			listview.onRefreshComplete();
    			break;
    		default:
    			break;
    		}
    		super.handleMessage(msg);
    	}
    };
    
	/**
	 * Opens AddTravel and finishes this screen, so it is no longer on the back stack.
	 */
	public void btn_Click(View v) {
		startActivity(new Intent(context, AddTravel.class));
		finish();
	}

	private HeaderView.ToolsBarItemClickListener toolsBarItemClickListener = new HeaderView.ToolsBarItemClickListener() {
		@Override
		public void onItemClick(View v, int position, int id) {
			// Only the add button is handled. Like btn_Click, it finishes this screen after
			// starting the next one.
			if(v.getId() == R.id.image_add){
				Intent intent = new Intent(context,CreateTravelActivity.class);
				startActivity(intent);
				MyTravels.this.finish();
			}
		}
	};
	
	/**
	 * 获取用户行程列表
	 */
	private void Init() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; results come back through myhandler. The local travels
				// are read again, so those copied by an earlier fetch are not copied twice.
				modellist = mytravel.get_TravelList("travel_status!=2");
				// With no user stored there is no server list to ask for: the fetch counts as failed
				// and the local travels alone are shown.
				baseapi = usermodel == null ? new BaseAPI() : mytravel.get_MytravelList(currentPage, page_size,usermodel.getUid());
				// Example: page 2 returns A, B and C. A is already local and C has a queued
				// DELETE_TRAVEL task, so only B is stored and one pair is added to onlinetravelid.
				if (baseapi.ResultOK()) {
					mytravel_list = (List<Travel_Model>) baseapi.getResultData();
					if(mytravel_list != null){
						for(int i=0;i<mytravel_list.size();i++){
							// Keyed by server id so the two removal passes below can find and
							// remove the server's own object.
							travel_map.put(mytravel_list.get(i).getTravel_id(), mytravel_list.get(i));
						}
						for(Travel_Model item : modellist){
							if(travel_map.containsKey(item.getTravel_id())){
								mytravel_list.remove(travel_map.get(item.getTravel_id()));
							}
						}
						// Nor are those whose deletion is still queued.
						for (Task_Model task : taskapi.getTaskList("apiname='DELETE_TRAVEL'")) {
							mytravel_list.remove(travel_map.get(task.getParam()));
						}
					}
					if (mytravel_list != null) {
						for (Travel_Model item : mytravel_list) {
							// Each server travel becomes a new local row with status 1, no sync
							// mark, no default image and not selected. usermodel is non-null here,
							// because a null user takes the failed branch.
							model = new Travel_Model();
							model.setTravel_id(item.getTravel_id());
							model.setTravel_name(item.getTravel_name());
							model.setUid(usermodel.getUid());
							model.setTravel_status("1");
							model.setTravel_syn(null);
							model.setTravel_description(item.getTravel_description());
							model.setTravel_start(item.getTravel_start());
							model.setLongitude(item.getLongitude());
							model.setLatitude(item.getLatitude());
							model.setZoom(item.getZoom());
							model.setDefaultimage("");
							model.setTravel_selected("0");
							// createTravel stores the row and makes its folders; the pair below
							// then records the ids for the service download.
							createTravel(model);
							onlinetravelid.add(new String[] { item.getTravel_id(), model.getLocalid() });
						}
					}
				} else {
					// Undoes the pull-up increment, so a page that failed is asked for again on
					// the next pull-up.
					currentPage = currentPage - 1;
				}
				// Every local travel, the server's copies included, makes the new rows.
				modellist = mytravel.get_TravelList("travel_status!=2");
				// All view work happens in the handler; the new rows reach it only through
				// modellist.
				Message msg = myhandler.obtainMessage();
				msg.what = 100;
				myhandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**删除我的行程**/
	private void del_Travel(Travel_Model model){
		Date mydate = new Date();
		// A travel with no server id has no server copy to delete, so no task is queued. The local
		// row and folder are removed in every case.
		if(model.getTravel_id()!=null&& !model.getTravel_id().equals("")){
			Task_Model taskmodel = new Task_Model();
			taskmodel.setApiname("DELETE_TRAVEL");
			taskmodel.setStatus("0");
			taskmodel.setUid(model.getUid());
			taskmodel.setUri("http://www.travelapp.example/mapi-travel/do-delete");
			taskmodel.setParam(model.getTravel_id());
			// Creation time in whole seconds; for example, 5,000 ms gives "5".
			taskmodel.setCreatetime((mydate.getTime()/1000)+"");
			taskapi.add_Task(taskmodel);
		}
		mytravel.delete_Travel(model.getLocalid());
		// Removes the per-travel directory that createTravel makes under
		// evmerio/travels/<localid>.
		String path = FileUtils.getInstance().getSDPATH() + "evmerio" + "/" +"travels" + "/"+ model.getLocalid();
		File file = new File(path);
		FileUtils.getInstance().deleteDirectoryandFile(file);
	}
	
	/*** 创建我的行程*/
	private void createTravel(Travel_Model mymodel) {
		// With no stored user nothing is created. Otherwise get_orcreateTravel is given the filter
		// id=-1, and the local id of the row it returns names the travel folder and its images
		// subfolder.
		if (usermodel != null) {
			Travel_Model model = mytravel.get_orcreateTravel(mymodel, "id=-1");
			FileUtils.getInstance().createSDDir("evmerio/travels/"+ model.getLocalid());
			FileUtils.getInstance().createSDDir("evmerio/travels/"+ model.getLocalid() + "/images");
		}
	}
	
	/**
	 * In this file only the update listener calls this, after it fills onlinetravelid.
	 * BIND_AUTO_CREATE starts AppService if needed, and the connection callback starts the
	 * download.
	 */
	public void bindService(){
		Intent i = new Intent();
		i.setClass(context, AppService.class);
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private MyTravelsAdapter.OnTravelUpdateLisenter travelupdatelistener = new MyTravelsAdapter.OnTravelUpdateLisenter() {
		@Override
		public void onTravelUpdate(View v, int position,String localtravelid) {
			// The adapter passes a local id. If no local travel matches, the screen is left
			// unchanged.
			Travel_Model travelmodel = mytravel.get_Travel("id=" + localtravelid);
			if (travelmodel != null) {
				pd = ProgressDialog.show(context, context.getResources().getString(R.string.message_title), context.getResources().getString(R.string.message_info));
				// Only this travel goes to the service, not the ids collected by earlier fetches.
				onlinetravelid.clear();
				onlinetravelid.add(new String[] { travelmodel.getTravel_id(), travelmodel.getLocalid() });
				bindService();
			}
		}
	};
}
