/*
 * Shows one stored travel's nodes as markers joined by a line on an AMap map view. onCreate reads
 * the travel id from the intent and loads the travel and its nodes through MyTravel, newest first,
 * leaving out nodestatus 2. init then fetches the map once, and setUpMap registers this activity
 * as map listener, centres the camera on the first (newest) node and calls addMarkersToMap. The
 * lat and lng fields are shared by both steps. Each lifecycle callback is passed on to the
 * MapView.
 */
package com.evmerio.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.evmerio.APIHelper.JsonHepler;
import com.evmerio.APIHelper.LocationManager;
import com.evmerio.APIHelper.MyTravel;
import com.evmerio.Maps.GLocationManager;
import com.evmerio.Models.TravelNode_Model;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Widgets.HeaderView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelMap extends BaseActivity  implements AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,AMap.OnMarkerDragListener, 
AMap.OnMapLoadedListener,View.OnClickListener, AMap.InfoWindowAdapter{

    /**
     * Filled by get_Travels with one JSON object per node.
     */
    private JSONArray jsonarray;
    private List<Map<String, String>> travellist;
    private Map<String, String> mymap;
 
	private MyTravel mytravel;
	private Context context;
	private WebView webview;
	private String id;
	
	private List<TravelNode_Model> travelnodelist;
	/**
	 * Camera centre and current marker position, written by setUpMap and then by addMarkersToMap;
	 * they stay 0 when no node has coordinates.
	 */
	private double lat=0.00,lng=0.00;
	private Travel_Model travelmodel;
	/**
	 * Default zoom used when no travel is loaded; the header button overwrites it.
	 */
	private int zoom=10;
	
	private ProgressDialog pd;
	private Bundle mybundle;
	
	private LocationManager location;
	private GLocationManager myLocationManager;
	
	//====以下主要用于高德地图
    private MapView mapView;
    private AMap aMap=null;
    /**
     * Replaced in onCreate and again in setUpMap before any use.
     */
    private LatLng  latlng=new LatLng(36.061,103.834);
    private MarkerOptions   markerOption;
    private PolylineOptions polylineoptions;
    private Polyline polyline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travelmap);
		this.context=this;
		super.setHeaderView();
		headerview.setActivityTitle(this.getResources().getString(R.string.title_trajectory));
		headerview.addToolsButton(R.id.image_add, R.drawable.icon_header_ok);
		headerview.setOnToolsItemClickListener(new HeaderView.ToolsBarItemClickListener() {
			@Override
			public void onItemClick(View v, int position, int id) {
				if(v.getId()==R.id.image_add){
					// The cast truncates the camera zoom, so 12.7 becomes 12, while the toast
					// shows the full float; the value only lands in the field.
					zoom=(int) aMap.getCameraPosition().zoom;	
				    CustomToast(aMap.getCameraPosition().zoom+"", Toast.LENGTH_LONG);
				}
			}
		});
		
		mapView=(MapView) findViewById(R.id.map);
		// The MapView must get onCreate with the saved state before getMap is called in init.
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		
		location=LocationManager.getInstance(context);
		// A failed location lookup is only printed, and the map still opens.
		try {
			location.getlocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mytravel=new MyTravel(context);
    	id= getIntent().getStringExtra("id");
    	// The id is quoted and escaped into the where text; a missing extra gives the bare text
    	// id=null.
    	travelmodel=mytravel.get_Travel("id="+(id==null?"null":DatabaseUtils.sqlEscapeString(id)));
    	// With no travel, travelnodelist stays null, which setUpMap and addMarkersToMap both
    	// check.
    	if(travelmodel!=null)
        	travelnodelist=mytravel.get_travelNodeList("pid="+travelmodel.getLocalid()+" and nodestatus<>2 order by create_time desc");
    	
    	// lat and lng are still 0 here; setUpMap replaces this centre.
    	latlng=new LatLng(lat,lng);
    	// Must exist before init, because addMarkersToMap appends every node position to it.
    	polylineoptions=new PolylineOptions();
    	
    	init();

	}
	
	/**
	 * The null check makes setUpMap run only once, for the first map obtained.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}
	
	
	
	private void setUpMap() {
		aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		
		// 以第一个节点的位置为地图中心
		// Without a travel (no id, or one not stored) there are no nodes, and the map opens at 0,0.
		if(travelnodelist!=null&&travelnodelist.size()>0){
			// Only non-empty strings are parsed; a non-numeric one makes parseDouble throw
			// NumberFormatException.
			if(travelnodelist.get(0).getLatitude()!=null&&!travelnodelist.get(0).getLatitude().equals(""))
			lat=Double.parseDouble(travelnodelist.get(0).getLatitude());
			if(travelnodelist.get(0).getLongitude()!=null&&!travelnodelist.get(0).getLongitude().equals(""))
			lng=Double.parseDouble(travelnodelist.get(0).getLongitude());
		}
		// The camera below is built with tilt 0 and bearing 0 around this centre.
		latlng=new LatLng(lat,lng);
		// The travel's stored zoom must be an integer string; "10" works, "10.5" makes parseInt
		// throw. Without a travel the default zoom stays.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, travelmodel==null?zoom:Integer.parseInt(travelmodel.getZoom()),0 , 0)));
		// Markers are added after the camera has moved, and they reuse the lat and lng left by the
		// centring step.
		addMarkersToMap();
	}
	
	/**
	 * Adds one marker with the marker icon per node, in list order, and appends each position to
	 * the shared polyline options, so the red 5-pixel line runs from the newest node to the
	 * oldest.
	 */
	private void addMarkersToMap() {
		if(travelnodelist!=null)
         for(TravelNode_Model nodemodel:travelnodelist){
        	
        	// lat and lng carry over between nodes. A node with a null or empty coordinate reuses
        	// the previous node's value, so its marker sits on that earlier value.
        	if(nodemodel.getLatitude()!=null&&!nodemodel.getLatitude().equals(""))
  			lat=Double.parseDouble(nodemodel.getLatitude());
  			// Longitude is handled on its own, so a node with only a latitude keeps the previous
  			// longitude.
  			if(nodemodel.getLongitude()!=null&&!nodemodel.getLongitude().equals(""))
  			lng=Double.parseDouble(nodemodel.getLongitude());
 			latlng=new LatLng(lat,lng);
 			
         	markerOption = new MarkerOptions();
 			markerOption.position(latlng);
 			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker));
 			aMap.addMarker(markerOption);
 			polylineoptions.add(latlng);
        }
		
		// 用折线连接所有节点
		if(polylineoptions.getPoints().size()>0)
		polyline = aMap.addPolyline(polylineoptions.width(5).color(Color.argb(255, 255, 1, 1)));
	}
	

	/**
	 * Turns nodes into a JSON request body of the form param=<json>, with apiname travels, the
	 * travel's zoom and centre, degrees 0 and a point array of lat, lon and tit (the node's city).
	 * It reads travelmodel, so it needs a loaded travel.
	 */
	private void get_Travels(List<TravelNode_Model> travellist) {
		
		if(travellist!=null){
			jsonarray = new JSONArray();
			for(int i=0;i<travellist.size();i++){
				mymap=new HashMap<String, String>();
				mymap.put("lat", travellist.get(i).getLatitude());
				mymap.put("lon", travellist.get(i).getLongitude());
				mymap.put("tit", travellist.get(i).getCity());
				jsonarray.put(JsonHepler.getInstance().getJsonObject(mymap));
			}
			
		       JSONObject  object = new JSONObject();
		       try {
		    	   // put returns the same JSONObject, which lets the calls chain; a JSONException
		    	   // is only printed.
		    	   object.put("apiname", "travels")
					.put("zoom",travelmodel.getZoom())
					.put("degrees", 0)
					.put("latitude", travelmodel.getLatitude())
					.put("longitude", travelmodel.getLongitude())
					.put("point", jsonarray);
		       }catch (JSONException e) {
					e.printStackTrace();
			   }
		       String postdata="param="+object.toString();
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		
	}

	@Override
	public void onMapLoaded() {
		
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the click to the map's default handling.
		return false;
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null from both info window methods leaves the map's default info window in
		// use.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle callback is passed on to the MapView so the map follows the activity's
		// state.
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
