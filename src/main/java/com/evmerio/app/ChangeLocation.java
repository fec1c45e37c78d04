/*
 * Lets the user pick a location by dragging a marker on an AMap map and returns the chosen
 * position and its address to the caller. The start point is the last known position from
 * `GLocationManager`, or the "lat"/"lon"/"zoom" extras when any extras are passed. At start and
 * after each drag, a background thread reverse-geocodes `lat`/`lng` through `LocationManager`
 * while a progress dialog shows. `myhandler` then builds `myintent` on the main thread. The
 * header's OK button returns that intent with `RESULT_OK`, and Back finishes with no result. The
 * `MapView` lifecycle is forwarded from each activity callback.
 */
package com.evmerio.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.evmerio.APIHelper.LocationManager;
import com.evmerio.Maps.GLocationManager;
import com.evmerio.Models.Location_Model;
import com.evmerio.Widgets.HeaderView;

import java.util.Map;

public class ChangeLocation extends BaseActivity implements AMap.OnMarkerClickListener,
                    AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener,View.OnClickListener,AMap.InfoWindowAdapter {
    private MapView mapView;
    private Context context;
    private MarkerOptions markerOption;
    private Marker locationMarker;
    private GLocationManager myLocationManager;
    /**
     * `address` keeps its default until the first geocode result arrives. It is rebuilt on every
     * result.
     */
    private String address="中国",date,tid,uid,likecount="0",typ="0",descriptionstr;
    private Bundle mybundle;
    private Intent myintent; 
    private ProgressDialog pd;
    private String country="",city="",district,street,streetNumber;
    /**
     * Written on start and on drag end, read by the geocoding thread and copied into the result
     * bundle.
     */
    private double lat=0.0,lng=0.0;
    /**
     * Starts at 10 or the "zoom" extra. It is sent back unchanged, since camera moves do not
     * update it.
     */
    private int zoom=10;
	private LocationManager location; 
	private Location_Model locationmodel;
	private Map<String, String> addressmap;
	private String time;
	 private AMap aMap = null; 
	 /**
	  * Placeholder only: `onCreate` replaces it with `lat`/`lng` before `init()` reads it.
	  */
	 private LatLng latlng = new LatLng(36.061, 103.834); //目标地点
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changelocation);
        context=this;
        super.setHeaderView();
        headerview.setActivityTitle("轨迹");
        headerview.addToolsButton(R.id.image_add, R.drawable.icon_header_ok);
        headerview.setOnToolsItemClickListener(new HeaderView.ToolsBarItemClickListener() {
			@Override
			public void onItemClick(View v, int position, int id) {
				if(v.getId()==R.id.image_add){
					getAddress();
				}
			}
		});
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        //位置管理
        myLocationManager=new GLocationManager(context);
        // The getters return boxed values, and a null becomes 0 so unboxing cannot throw.
        lat=(myLocationManager.getLat()==null?0:myLocationManager.getLat());
        lng=(myLocationManager.getLon()==null?0:myLocationManager.getLon());  
        
        mybundle=this.getIntent().getExtras();
        // When any extras bundle exists, it must carry "lat", "lon" and "zoom" as numeric strings
        // (e.g. "39.9", "116.4", "15"). A missing or non-numeric value makes the parse throw.
        if(mybundle!=null){
        	lat=Double.parseDouble(mybundle.getString("lat"));
            lng= Double.parseDouble(mybundle.getString("lon"));
            zoom=Integer.parseInt(mybundle.getString("zoom"));
        }
        
		location=LocationManager.getInstance(context);
		// Geocoding runs off the UI thread. The result goes into `locationmodel` first, and only
		// then is message 0 sent, so the handler reads a filled model.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				locationmodel =location.getAddress(lat+"", lng+"");
				Message msg = myhandler.obtainMessage();
				msg.what = 0;
				myhandler.sendMessage(msg);
			}
		}).start();
		// Shown after the thread starts and dismissed by `myhandler` when the result arrives.
		pd = ProgressDialog.show(context,getResources().getString(R.string.message_title),
				getResources().getString(R.string.message_getaddress));
        
        // Must be set before `init()`, since the marker and the initial camera both use `latlng`.
        latlng=new LatLng(lat, lng);
        init();
    }
    
 
    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null check keeps listener setup and the marker from being added twice.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }
 
    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // 绑定 Marker 被点击事件
        aMap.setOnMarkerDragListener(this);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        addMarkersToMap();
        // Centres on `latlng` at `zoom` with tilt and bearing 0.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng,zoom,0,0))); 
    }
 
    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
 
    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
 
    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
 
    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops `myLocationManager`'s updates once the screen is gone.
        myLocationManager.removeUpdates();
    }
 
    /**
     * 在地图上添加marker
     */
    private void addMarkersToMap() {

        markerOption = new MarkerOptions();
        markerOption.position(latlng);
        // Dragging must be enabled, or `onMarkerDragEnd` never fires and the position cannot
        // change.
        markerOption.draggable(true);//设置Marker可拖动
        markerOption.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.icon_marker));

        locationMarker = aMap.addMarker(markerOption);

    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without setting a result.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Without `setResult`, the caller receives `RESULT_CANCELED` and no data.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
 
    @Override
    public void onMapLoaded() {

    }
 
   
 
    /**
     * 监听marker点击事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click to the map's default handling.
        return false;
    }
 
    /**
     * 监听点击infowindow窗口事件回调
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

    }

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// Only `lat`/`lng` change here, and `latlng` keeps the start point. A new geocode and
		// dialog follow, as at start.
		lat=marker.getPosition().latitude;
		lng=marker.getPosition().longitude;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				locationmodel =location.getAddress(lat+"", lng+"");
				Message msg = myhandler.obtainMessage();
				msg.what = 0;
				myhandler.sendMessage(msg);
			}
		}).start();
		pd = ProgressDialog.show(context,getResources().getString(R.string.message_title),
				getResources().getString(R.string.message_getaddress));
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	/**
	 * Created on the main thread, so `handleMessage` runs there and may touch the dialog and
	 * fields. Each message replaces `myintent` with a new result.
	 */
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			myintent=new Intent();
			Bundle mybundle=new Bundle();
			country=locationmodel.Country;
			city=locationmodel.City;
			district=locationmodel.District;
			street=locationmodel.Street;
			streetNumber=locationmodel.Street_number;
			address= locationmodel.formatted_address;
			// The address is built from district and street, then brackets are stripped. For
			// example, "[A区]"+"[B路]" becomes "A区B路". A street number other than null, "[]" or
			// "null" is then appended, e.g. "A区B路12". "号" is added when that number lacks it,
			// giving "A区B路12号".
			address=locationmodel.District+locationmodel.Street;
			address=address.replace("[", "").replace("]", "");
			if(locationmodel.Street_number!=null&&!locationmodel.Street_number.equals("[]")&&!locationmodel.Street_number.equals("null"))
				address=address+locationmodel.Street_number;
			if(locationmodel.Street_number!=null&&!locationmodel.Street_number.equals("[]")&&locationmodel.Street_number.indexOf("号")==-1)
				address=address+"号";
			mybundle.putString("lng", lng+"");
			mybundle.putString("lat", lat+"");
			mybundle.putString("zoom", zoom+"");
			mybundle.putString("country", country);
			mybundle.putString("city", city);
			mybundle.putString("district", district);
			mybundle.putString("street", street);
			mybundle.putString("streetnumber", streetNumber);
			mybundle.putString("address", address);
			// `getAddress` returns this latest intent, so the result reflects the most recent
			// completed geocode.
			myintent.putExtras(mybundle);
		}
	};
	
	private void getAddress(){
		// If OK is pressed before the first geocode completes, `myintent` is still null and the
		// caller gets `RESULT_OK` with no data.
		this.setResult(Activity.RESULT_OK, myintent);
		finish();
	}
	
    /**
     * JavaScript bridge methods that write straight into the outer activity's fields. `get_LatLon`
     * creates the cancelable dialog that `get_Address` dismisses, so they must be called in that
     * order.
     */
    public class JavascriptInterface {
    	public	String maplat,maplng,mapzoom;
    	private Context context;

    	public JavascriptInterface(Context context) {
    		   this.context = context;
    	}
    	@android.webkit.JavascriptInterface
    	public void get_LatLon(String lat,String lon){
    		maplat=lat;
    		maplng=lon;
    		pd = ProgressDialog.show(context, context.getResources().getString(R.string.message_title),
    				context.getResources().getString(R.string.message_getaddress), true, true);
    	}
    	@android.webkit.JavascriptInterface
    	public void get_Address(String mycountry,String mycity,String mydistrict,String mystreet,String mystreetnumber,String myaddress){
			country=mycountry;
			city=mycity;
			district=mydistrict;
			street=mystreet;
			streetNumber=mystreetnumber;
			address=myaddress;
    		pd.dismiss();
    	}
    	
    	@android.webkit.JavascriptInterface
    	public void get_zoom(String zoom){
    		mapzoom=zoom;
    	}
    	
		@android.webkit.JavascriptInterface
		public void get_Click(){
			// Shows a long toast through the base class helper.
			CustomToast("单击", Toast.LENGTH_LONG);
		}
    }

	@Override
	public void onClick(View v) {
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Null from both adapter methods leaves the map's default info window in place.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	
}
