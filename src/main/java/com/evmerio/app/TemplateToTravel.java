/*
 * Builds a new locally stored travel from template destinations passed in the intent, with one
 * node for each row the user has checked. The header's tool button runs setNode on a background
 * thread and shows a progress dialog. When the thread ends, it sends a message to myhandler, which
 * closes the dialog, opens Travels and finishes this screen. setNode calls createTravel first,
 * which fills mymodel and image_path. Then, for each checked row, it stores a node through
 * createNode and, if the row has an image URL, downloads the image into image_path and records it
 * with addImage.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evmerio.APIHelper.LocationManager;
import com.evmerio.APIHelper.MyTravel;
import com.evmerio.APIHelper.TravelImagesAPI;
import com.evmerio.Adapters.TemplateToTravelAdapter;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.Node_Model;
import com.evmerio.Models.TravelImages_Model;
import com.evmerio.Models.TravelNode_Model;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Models.UserModel;
import com.evmerio.Utils.CharUtils;
import com.evmerio.Utils.FileUtils;
import com.evmerio.Utils.ImageUtils;
import com.evmerio.Utils.MyCalendar;
import com.evmerio.Widgets.HeaderView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TemplateToTravel extends BaseActivity {
	
	private LocationManager location;
	private ListView mylistview;
	private TemplateToTravelAdapter adapter;
	/**
	 * Rows from the "templatelist" extra, keyed by "days", "address", "description", "city",
	 * "country", "latitude", "longitude", "image" and "cate_id"; a checked row's position, as a
	 * string, is what the adapter's checkboxlist holds.
	 */
	private List<Map<String, String>> listmap;
	
	private MyTravel mytravel;
	private Node_Model nodemodel;
	private TravelNode_Model travel_node;
	private Travel_Model mymodel;
	
	private Map<String, String> mapnode;
	/**
	 * Empty until createTravel sets it to "travels/<localid>/images"; setNode passes it to
	 * saveToSDCard as the folder for downloaded images.
	 */
	private String image_path = "";
	
	private TravelImagesAPI imageapi;
	/**
	 * start_time is the base date for the day offsets and group_number becomes the travel's
	 * tuanid, both from the intent; sortkey is set for each row just before createNode reads it.
	 */
	private String start_time,group_number,sortkey;
	/**
	 * Creation time of this screen; createTravel stores it in seconds as the travel start. Inside
	 * setNode a local String of the same name hides it.
	 */
	private Date mydate;
	private UserModel usermodel;
	
	private CharUtils charutils;
	private ProgressDialog pd;
	
	private AdapterView.OnItemLongClickListener longclicklistener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			return false;
		}
	};
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.templatetotravel);
		context = this;
		super.setTitle();
		super.setHeaderView();
		headerview.setActivityTitle("转为我的途画");
		headerview.addToolsButton(R.id.image_add, R.drawable.icon_header_ok);
		headerview.setOnToolsItemClickListener(new HeaderView.ToolsBarItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position, int id) {
				if(adapter.checkboxlist.size()>0){
					// Database writes and image downloads run off the UI thread; myhandler was
					// created with the activity on the main thread, so its handleMessage runs
					// there.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							setNode();
							Message msg = myhandler.obtainMessage();
							msg.what = 100;
							myhandler.sendMessage(msg);
						}
					}).start();
					
					// The thread's message can only be handled after this click callback returns
					// on the main thread, so pd is assigned before handleMessage dismisses it.
					pd = ProgressDialog.show(context, context.getResources().getString(R.string.message_title), context.getResources().getString(R.string.message_info));
				}else {
					CustomToast("请勾选目的地", Toast.LENGTH_LONG);
				}
			}
		});
		
		
		mytravel = new MyTravel(context);
		
		mylistview = (ListView) findViewById(R.id.mylistview);
		imageapi = TravelImagesAPI.getInstance(context);
		
		listmap = (List<Map<String,String>>) getIntent().getExtras().getSerializable("templatelist");
		group_number = getIntent().getStringExtra("group_number");
		start_time = getIntent().getStringExtra("start_time");
		
		if(listmap != null){
			adapter = new TemplateToTravelAdapter(context, listmap);
			mylistview.setAdapter(adapter);
		}
		
		usermodel = ExecSql.getExecSql(context).getUserInfo();
		mydate = new Date();
		
		location = LocationManager.getInstance(context);
		// If getlocation throws, the error is printed, and createTravel falls back to "0" for a
		// null lat or lon.
		try {
			location.getlocation();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}
	
	private void setNode(){
		/******用户通过模板创建途画**********/    
		createTravel("未命名");
		
		charutils = CharUtils.getInstance();
		String address,mydate,myhour,description,cityname,countryname,gen_latitude,gen_longitude,defaultimg;
		int dt = 0;
		for(int i=0; i<listmap.size();i++){
			mapnode = listmap.get(i);
			// checkboxlist holds positions as strings, so i + "" is matched; unchecked rows are
			// skipped.
			if(adapter.checkboxlist.contains(i+"")){
				nodemodel = new Node_Model();
			 // "days" counts from 1: day 1 gives offset 0, day 3 gives offset 2, and 0 or a
			 // negative value is clamped to 0.
			 int daynumber = Integer.parseInt(mapnode.get("days"));
			 if(daynumber-1 < 0){
				 dt = 0; 
			 }else { 
				 dt = daynumber-1;
			 }  
			 // The node's date and hour strings below both come from this one Date, which is
			 // start_time moved forward by dt days.
			 Date date = MyCalendar.getAfterDateForNumber(start_time,dt);
			 address = charutils.ConvertString(mapnode.get("address"));
			 mydate =  new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
			 myhour = new SimpleDateFormat("HH:mm").format(date.getTime()); 
			 description = charutils.ConvertString(mapnode.get("description")); 
			 cityname = charutils.ConvertString(mapnode.get("city")); 
			 countryname = charutils.ConvertString(mapnode.get("country")); 
			 gen_latitude = mapnode.get("latitude");
			 gen_longitude = mapnode.get("longitude");
			 defaultimg = charutils.ConvertString(mapnode.get("image"));
			 
			 nodemodel.setNodeid("");
			 nodemodel.setAddress(address);
			 nodemodel.setDate(mydate);
			 nodemodel.setDescription(description);
			 nodemodel.setLikecount("0");
			 nodemodel.setCateid(mapnode.get("cate_id"));
			 nodemodel.setLatitude(gen_latitude);
			 nodemodel.setLongitude(gen_longitude);
			 nodemodel.setHour(myhour);
			 nodemodel.setCity(cityname);
			 nodemodel.setCountry(countryname);
			 // Epoch seconds of the node's Date, e.g. 1700000000123 ms gives "1700000000". It must
			 // be set before createNode, which copies this field as the node's sort value.
			 sortkey = (date.getTime()/1000)+"";
			 travel_node = createNode(mymodel.getLocalid(), nodemodel);
			 
			 if(defaultimg.length()>0){
					if(travel_node != null){
						nodemodel.setImageuri(defaultimg); //覆盖上次的值
						String fileuri = nodemodel.getImageuri();
						if(fileuri != null && !fileuri.equals("")){
							 try { 
								// Everything after the last '/' becomes the file name, e.g.
								// "a/b/c.jpg" gives "c.jpg"; with no '/', lastIndexOf returns -1
								// and the whole string is used.
								String filename = fileuri.substring(fileuri.lastIndexOf("/") + 1);
								Bitmap myimage = ImageUtils.getInstance().getBitmapFromUrl(fileuri);
								if(myimage != null){
									String localpath = ImageUtils.getInstance().saveToSDCard(myimage,filename,image_path);
									addImage(mymodel.getLocalid(), travel_node.getId(), "file://" +  localpath); 
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
					}
				}
			}
		}
	}
	
	/**
	 * 创建途画
	 */
	private void createTravel(String travelname) {
		// The travel takes the caller's name, is marked selected "1" with status and sync "0", uid
		// 0 and zoom "5", and is centred on the current location.
		mymodel = new Travel_Model();
		mymodel.setTravel_name(travelname);
		mymodel.setTravel_selected("1");
		mymodel.setTravel_status("0");
		mymodel.setTravel_syn("0");
		mymodel.setUid(0);
		mymodel.setTravel_description("");
		mymodel.setZoom("5");
		mymodel.setLongitude(location.lon == null ? "0" : location.lon+"");
		mymodel.setLatitude(location.lat == null ? "0" : location.lat+"");
		mymodel.setTravel_start(mydate.getTime()/1000+""); 
		mymodel.setTuanid(group_number);
		// The returned model replaces the local one; its localid names the directories below and
		// is used by setNode for every node and image.
		mymodel = mytravel.createTravel(mymodel);

		// 创建目录
		FileUtils.getInstance().createSDDir("evmerio/travels/" + mymodel.getLocalid());
		// 创建图片目录
		FileUtils.getInstance()
				.createSDDir("evmerio/travels/" + mymodel.getLocalid() + "/images");
		// 重新构建路径
		image_path = "travels/" + mymodel.getLocalid() + "/images";
	}
	
	/**
	 * 创建目的地
	 */
	private TravelNode_Model createNode(String pid,Node_Model nodemodel) {
		// Copies the node fields into a stored travel node with type "0", zoom "5" and status "0".
		// The sort value comes from the sortkey field, not from nodemodel.
		TravelNode_Model travelnode = new TravelNode_Model();
		travelnode.setPid(pid);
		travelnode.setNodeid(nodemodel.getNodeid());
		travelnode.setAddress(nodemodel.getAddress());
		travelnode.setDate(nodemodel.getDate());
		travelnode.setDescription(nodemodel.getDescription());
		travelnode.setLike_count(nodemodel.getLikecount());
		travelnode.setCate_id(nodemodel.getCateid());
		travelnode.setType("0");
		travelnode.setLatitude(nodemodel.getLatitude());
		travelnode.setLongitude(nodemodel.getLongitude());
		travelnode.setHour(nodemodel.getHour());
		travelnode.setZoom("5");
		travelnode.setCity(nodemodel.getCity());
		travelnode.setCountry(nodemodel.getCountry());
		travelnode.setSort(sortkey);
		
		travelnode.setNodestatus("0");
		
		mytravel.add_travelNode(travelnode);
		return travelnode;
	}

	private void addImage(String localtravelid,String localnodeid,String filepath) {
		TravelImages_Model imagemodel = new TravelImages_Model();
		imagemodel.setFilepath(filepath);
		// ImageUtils.imageSize is a static value read at call time; setNode calls this right after
		// saveToSDCard.
		imagemodel.setSize(ImageUtils.imageSize + "");
		// uid, travel_id, nodeid and imageid stay empty; only localtravelid and localnodeid tie
		// the image to the new travel and node.
		imagemodel.setIs_cover("0");
		imagemodel.setUid("");
		imagemodel.setTravel_id("");
		imagemodel.setLocaltravelid(localtravelid);
		imagemodel.setStatus("0");
		imagemodel.setNodeid("");
		imagemodel.setLocalnodeid(localnodeid);
		imagemodel.setImageid("");
		imagemodel.setDescription("");
		imageapi.addTravelImage(imagemodel);
	}
	
	/**
	 * handleMessage does not check msg.what, so any message delivered here ends the screen.
	 */
	private Handler myhandler = new Handler(){
		@Override  
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pd.dismiss();
            CustomToast("转换成功", Toast.LENGTH_LONG);
           
            Intent intent = new Intent(context, Travels.class);
            startActivity(intent);
            finish();
		}
	};
}
