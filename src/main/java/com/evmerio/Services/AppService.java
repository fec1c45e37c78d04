/*
 * Runs as an Android Service that reads the stored config on each start request. When "autoupload"
 * is "true", a 10-second timer posts the stored user's location, and a one-minute timer calls
 * taskapi.uploadTask whenever the config is non-empty. Bound clients reach the instance through
 * MyBinder and pass doDownLoadMyTravels a list of string pairs and a Handler. A 500 ms timer then
 * handles one entry per tick: it stores the entry's nodes and images locally and messages the
 * Handler. tasklist, taskindex and myhandler are shared between the caller's thread and that timer
 * thread.
 */
package com.evmerio.Services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.evmerio.APIHelper.JsonHepler;
import com.evmerio.APIHelper.LocationManager;
import com.evmerio.APIHelper.MyTravel;
import com.evmerio.APIHelper.TaskAPI;
import com.evmerio.APIHelper.TravelImagesAPI;
import com.evmerio.APIHelper.TravelsAPI;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.BroadCast.MyBroadCast;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.Node_Model;
import com.evmerio.Models.TravelImages_Model;
import com.evmerio.Models.TravelNode_Model;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.AppConfig;
import com.evmerio.Utils.ImageUtils;
import com.evmerio.Utils.MyCalendar;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

public class AppService extends Service {

	/**
	 * timer runs the location task, tasktimer the upload task and mytimer the download task. timer
	 * and tasktimer are daemon timers that onStart replaces.
	 */
	private Timer timer;
	private Timer tasktimer;
	private MyTravel mytravel;
	private ExecSql execsql;
	private List<String[]> tasklist;
	private TaskAPI taskapi;
	private UserModel usermodel;
	private LocationManager location;
	private ExecutorService executorService;
	private Handler myhandler;
	private List<Node_Model> mynodelist;
	private TravelsAPI travelsapi;
	private TravelImagesAPI imageapi;
	private TravelImages_Model model;
	private TimerTask task;
	private MyBinder mBinder = new MyBinder();
	private Timer mytimer;
	private Map<String, String> paramap;
	/**
	 * Index into tasklist of the next entry to download; it only advances after a fetch that
	 * returns a node list, and it goes back to 0 when the list is finished.
	 */
	private int taskindex = 0;
	private Map<String, String> confmap;
	private static String AUTOUPLOAD;
	private static String LOCATION;
	private static String MESSAGE;
	/**
	 * Static, so one receiver is registered per process and it is kept across service instances.
	 */
	private static MyBroadCast watchdog;

	/**
	 * onBind hands this to clients, which call myservice() to reach this instance directly.
	 */
	public class MyBinder extends Binder {
		public AppService myservice() {
			return AppService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer(true);
		tasktimer = new Timer(true);
		mytimer = new Timer();
		execsql = ExecSql.getExecSql(getApplicationContext());
		taskapi = TaskAPI.getInstance(getApplicationContext());
		mytravel = new MyTravel(getApplicationContext());
		usermodel = ExecSql.getExecSql(getApplicationContext()).getUserInfo();
		location = LocationManager.getInstance(getApplicationContext());
		travelsapi = new TravelsAPI(getApplicationContext());
		imageapi = new TravelImagesAPI(getApplicationContext());
		// A failure here is printed and creation continues; location.lon may then stay null, which
		// updatelocation checks.
		try {
			location.getlocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// TIME_TICK reaches only a receiver registered in code; the watchdog outlives the service.
		if (watchdog == null) {
			watchdog = new MyBroadCast();
			getApplicationContext().registerReceiver(watchdog, new IntentFilter(Intent.ACTION_TIME_TICK));
		}
		System.out.println("------------onCreate()");
	}

	@Override
	public void onDestroy() {
		System.out.println("------------onDestroy()");
		// The restart request is sent before the timers are cancelled; only this instance's timers
		// are stopped.
		Intent localIntent = new Intent();
		localIntent.setClass(this, AppService.class); // 销毁时重新启动Service
		this.startService(localIntent);
		timer.cancel();
		tasktimer.cancel();
		mytimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("------------onStart()");

		// Runs on every start request. Each run replaces the tasks of earlier runs, and an empty
		// config schedules nothing.
		timer.cancel();
		tasktimer.cancel();
		timer = new Timer(true);
		tasktimer = new Timer(true);
		confmap = execsql.getConfig();
		if (confmap.size() > 0) {
			AUTOUPLOAD = confmap.get("autoupload");
			// Only the exact string "true" turns on location posting.
			if (AUTOUPLOAD.equals("true")) {
				try {
					// The first run comes after 100 ms, then one every 10,000 ms.
					timer.schedule(new TimerTask() {
						public void run() {
							// The stored user is read each time, so a later login or logout counts.
							usermodel = execsql.getUserInfo();
							if (usermodel != null)
								updatelocation();
							else
								System.out.println("------------service");
						}
					}, 100, 10000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Scheduled whenever the config is non-empty, whatever autoupload says: the first run
			// comes after 100 ms, then one every 60,000 ms (1 * 60 * 1000).
			tasktimer.schedule(new TimerTask() {

				@Override
				public void run() {
					taskapi.uploadTask();
				}
			}, 100, 1 * 60 * 1000);
		}
		super.onStart(intent, startId);
	}

	/**
	 * Rereads the user and rebuilds the helpers, then adds a repeating task to mytimer that runs
	 * first after 100 ms and then every 500 ms. Each run handles one tasklist entry: item[0] goes
	 * to get_TravelList_Info along with "480", and item[1] becomes the local travel id for the
	 * stored nodes and images. Once the list is cleared, later runs return at once.
	 */
	private void addOnlineTravels() {
		usermodel = ExecSql.getExecSql(getApplicationContext()).getUserInfo();
		mytravel = new MyTravel(getApplicationContext());
		usermodel = ExecSql.getExecSql(getApplicationContext()).getUserInfo();
		location = LocationManager.getInstance(getApplicationContext());

		travelsapi = new TravelsAPI(getApplicationContext());
		imageapi = new TravelImagesAPI(getApplicationContext());
		mytimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (tasklist == null || tasklist.size() <= 0)
					return;
				String item[] = tasklist.get(taskindex);
				mynodelist = travelsapi.get_TravelList_Info(item[0], "480",
						null, usermodel.getUid());
				// Each image attaches to the latest type "0" node before it: with types 0,1,1,0,1,
				// the first two images go to node A and the last to node B. Images that come
				// before any node get "" as their node id.
				String nodeid = "";
				TravelNode_Model model;
				if (mynodelist != null) {
					for (Node_Model nodeitem : mynodelist) {
						if (nodeitem.getType().equals("0")) {
							model = createNode(item[1], nodeitem);
							nodeid = model.getId();
						} else {
							if (nodeid != null)
								addImage(item[1], nodeid, nodeitem);
						}
					}
					// When mynodelist is null the index does not advance, so the same entry is
					// fetched again on the next tick.
					taskindex++;
					// The message is sent from the timer thread, and the Handler runs it on its
					// own looper; what is 0 and obj is the finished pair.
					Message msg = myhandler.obtainMessage();
					msg.what = 0;
					msg.obj = item;
					myhandler.sendMessage(msg);
					if (taskindex == tasklist.size()) {
						tasklist.clear();
						taskindex = 0;
					}
				}
			}
		}, 100, 500);
	}

	/**
	 * The default implementation calls onStart, where all scheduling happens.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The new list and handler are taken only when no earlier list is pending. Otherwise they are
	 * dropped and the pending list keeps its original handler, though addOnlineTravels still runs.
	 */
	public void doDownLoadMyTravels(List<String[]> list, Handler mhandler) {
		if (executorService == null || executorService.isTerminated()) {
			if (tasklist == null || tasklist.size() == 0) {
				this.tasklist = list;
				this.myhandler = mhandler;
			}
			addOnlineTravels();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private void updatelocation() {
		if (!AppConfig.isShowLocation)
			return;
		// The network call runs on a fresh thread so the timer thread is not held. Nothing is sent
		// while location.lon is null, and "12" is always passed as a fixed argument.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (location.lon != null) {
			         new UserInfo().upDateLocation(usermodel.getUid(), location.lon + "", 
							location.lat + "", "12",
							location.strAddress, new JsonHepler());
				}
			}
		}).start();

	}

	private TravelNode_Model createNode(String pid, Node_Model nodemodel) {
		TravelNode_Model travelnode;
		// When a node with this server id is already stored, that node is returned and nothing is
		// written.
		List<TravelNode_Model> stored = mytravel.get_travelNodeList("nodeid=?", String.valueOf(nodemodel.getNodeid()));
		if (!stored.isEmpty()) {
			travelnode = stored.get(0);
		} else {
			travelnode = new TravelNode_Model();
			travelnode.setPid(pid);
			travelnode.setNodeid(nodemodel.getNodeid());
			travelnode.setAddress(nodemodel.getAddress());
			travelnode.setDate(nodemodel.getDate());
			travelnode.setDescription(nodemodel.getDescription());
			travelnode.setLike_count(nodemodel.getLikecount());
			travelnode.setCate_id(nodemodel.getCateid());
			// New nodes always get type "0", zoom "5" and status ONLINE_NODE, whatever the server
			// data holds.
			travelnode.setType("0");
			travelnode.setLatitude(nodemodel.getLatitude());
			travelnode.setLongitude(nodemodel.getLongitude());
			travelnode.setHour(nodemodel.getHour());
			travelnode.setZoom("5");
			travelnode.setCity(nodemodel.getCity());
			travelnode.setCountry(nodemodel.getCountry());
			// The sort key is the value from getStringToDate for date + " " + hour, divided by
			// 1000 as a long and turned into text; for example, 1500000000000 becomes
			// "1500000000".
			travelnode.setSort(MyCalendar.getStringToDate(nodemodel.getDate()
					+ " " + nodemodel.getHour()) / 1000L + "");
			travelnode.setNodestatus(MyTravel.ONLINE_NODE);
			mytravel.add_travelNode(travelnode);
		}
		return travelnode;
	}

	private void addImage(String localtravelid, String localnodeid,
			Node_Model nodemodel) {
		TravelImages_Model imagemodel;
		// 转义单引号，避免拼接查询条件被篡改
		String imageid = String.valueOf(nodemodel.getImageid()).replace("'", "''");
		// An image whose imageid is already stored is skipped, so fetching the same travel again
		// adds no duplicate images.
		if(imageapi.getTravelImageSingle("imageid='"+imageid+"'")==null){
        imagemodel = new TravelImages_Model();
        imagemodel.setFilepath(nodemodel.getImageuri());
        // The size comes from the shared ImageUtils.imageSize value, not from this image's own
        // file.
        imagemodel.setSize(ImageUtils.imageSize + "");
        imagemodel.setIs_cover(TravelImagesAPI.NOT_COVER);
		imagemodel.setUid(nodemodel.getUid());
		imagemodel.setTravel_id(nodemodel.getTid());
		imagemodel.setLocaltravelid(localtravelid);
		imagemodel.setStatus(TravelImagesAPI.ONLINE_IMAGE);
		imagemodel.setNodeid(nodemodel.getNodeid());
		imagemodel.setLocalnodeid(localnodeid);
		imagemodel.setImageid(nodemodel.getImageid());
		imagemodel.setDescription(nodemodel.getDescription());
		imageapi.addTravelImage(imagemodel);
		}
	}

}
