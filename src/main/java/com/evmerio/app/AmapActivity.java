/*
 * Shows a destination, received as latitude, longitude and address extras, as a marker on an AMap
 * map, and lets the header button hand a route request to an installed map app. onCreate reads the
 * extras, fills the start point from LocationManager, wires the button, then calls init to draw
 * the map and getConversionLocation to start a background thread. That thread converts both points
 * through BaiduApi and SoGouMapApi and writes the b* and sogou fields. The click handler joins the
 * thread before it builds the intent for com.baidu.BaiduMap. The button tries
 * com.autonavi.minimap, then com.baidu.BaiduMap, then com.tencent.map, and otherwise opens a web
 * URL.
 */
package com.evmerio.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.evmerio.APIHelper.BaiduApi;
import com.evmerio.APIHelper.LocationManager;
import com.evmerio.APIHelper.SoGouMapApi;
import com.evmerio.Models.Point;
import com.evmerio.Utils.Mercator;
import com.evmerio.Utils.Utility;
import com.evmerio.Utils.WebUtils;
import com.evmerio.Widgets.HeaderView;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AmapActivity extends BaseActivity {

	/**
	 * Its lifecycle calls are forwarded from this activity's onCreate, onResume, onPause,
	 * onSaveInstanceState and onDestroy.
	 */
	private MapView mapView;
	private AMap aMap;
	private Marker locationMarker;
	private LocationManager location;
	/**
	 * The start comes from the device location and the destination from the intent extras. A
	 * missing extra or an unknown location leaves 0.
	 */
	private double fromlat, fromlon, tolat, tolon;

	/**
	 * Written only by the conversion thread and read only after conversion.join(). They stay 0
	 * when a lookup fails or returns no entries.
	 */
	private double bStartlat, bStartlon, bEndlat, bEndlon;
	/**
	 * Assigned at the end of onCreate, so the thread exists by the time the click handler can run.
	 */
	private Thread conversion;
	private double slon;
	private double slat;
	/**
	 * Mercator2lonLat results for the start and the destination, filled by the conversion thread.
	 */
	private Point sogouStart;
	private Point sogouEnd;

	/**
	 * Set by getLocation from LocationManager and sent as the region in the Baidu intent URI.
	 */
	private String city = "";
	private String address = "";
	
	/**
	 * The camera target in init, equal to the destination.
	 */
	private LatLng latLng = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.activity_amap);
		super.setHeaderView();
		headerview.setActivityTitle(getResources().getString(R.string.location_message));
		
		mapView = (MapView) findViewById(R.id.map);
		// Receives the saved state so the map view can restore itself, and must run before init
		// calls getMap.
		mapView.onCreate(savedInstanceState);

		location = LocationManager.getInstance(context);

		Intent i = getIntent();
		// getDoubleExtra returns the default 0 when the extra is absent, so a missing extra puts
		// the destination at 0,0.
		tolat = i.getDoubleExtra("latitude", 0);
		tolon = i.getDoubleExtra("longitude", 0);
		address = i.getStringExtra("address");
		
		// Fills fromlat/fromlon, the route start. This must run before init and before
		// getConversionLocation, which converts these values.
		getLocation();

		super.headerview.addToolsButton(R.id.image_add,
				R.drawable.nav_title_image);
		super.headerview
				.setOnToolsItemClickListener(new HeaderView.ToolsBarItemClickListener() {
					@Override
					public void onItemClick(View v, int position, int id) {
						Intent localIntent = new Intent();
						String uri = "";

						// Only the first installed app in this chain is used. When none of the
						// three packages is present, the web URL branch runs.
						if (Utility
								.getAppIn(
										context,
										"com.autonavi.minimap")) {
							localIntent.setAction("android.intent.action.VIEW");
							// %f prints six decimals with a point, for example 39.9 becomes
							// 39.900000. The address goes into dname encoded.
							uri = "androidamap://route?sourceApplication=xiaojiaoyin&slat=%f&slon=%f&dlat=%f&dlon=%f&dname=%s&dev=0&m=0&t=2&showType=1";
							uri = String.format(Locale.US, uri, fromlat, fromlon, tolat,
									tolon, Uri.encode(address));
							localIntent
									.setPackage("com.autonavi.minimap");
							localIntent.setData(Uri.parse(uri));
						} else {
							if (Utility
									.getAppIn(
											context,
											"com.baidu.BaiduMap")) {
								try {
									// The Baidu start and end values are only set by the thread
									// from getConversionLocation. A tap before that thread
									// finishes waits for it.
									conversion.join();
									// Coordinates after latlng: are written longitude first. The
									// conversion loop filled bStartlon from the y key and
									// bStartlat from the x key.
									String baiduruluuri = "intent://map/direction?origin=latlng:"
											+ bStartlon
											+ ","
											+ bStartlat
											+ "|&destination=latlng:"
											+ bEndlon
											+ ","
											+ bEndlat
											+ "|"
											+ Uri.encode(address)
											+ "&mode=driving&region="
											+ city
											+ "&src=tuyilvxing|xiaojiaoyin#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";

									// Parses the intent: URI into an Intent with scheme bdapp and
									// package com.baidu.BaiduMap. If parsing or the join throws,
									// localIntent keeps the empty Intent made at the top of the
									// handler.
									localIntent = Intent
											.getIntent(baiduruluuri);
								} catch (URISyntaxException | InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								if (Utility
										.getAppIn(
												context,
												"com.tencent.map")) {
									// Starts with the start point and puts the destination and the
									// encoded address in the query, each number formatted with six
									// decimals.
									uri = "geo:%f,%f?q=%f,%f(%s)";
									uri = String.format(Locale.US, uri, fromlat, fromlon,
											tolat, tolon, Uri.encode(address));
									localIntent
											.setPackage("com.tencent.map");
									localIntent
											.setAction("android.intent.action.VIEW");
									localIntent.setData(Uri.parse(uri));
								} else {
									// Mixes two number formats. With fromlat 39.9 and fromlon
									// 116.4 the from part reads 39.9,116.400000, and the
									// destination values are concatenated as plain doubles.
									uri = "http://mo.amap.com/?from="
											+ fromlat
											+ String.format(Locale.US, ",%f", fromlon)
											+ "&to=" + tolat + "," + tolon
											+ "&type=0&opt=1&dev=1";
									localIntent
											.setAction("android.intent.action.VIEW");
									localIntent.setData(Uri.parse(uri));
								}
							}
						}
						// Runs for every branch, including the one where the intent URI could not
						// be parsed.
						startActivity(localIntent);
					}
				});
		init();
		getConversionLocation();
	}

	/**
	 * Clears any earlier overlays, places one marker at the destination with the address as its
	 * title, and opens its info window. It then moves the camera straight to the destination at
	 * zoom 16.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		
		latLng = new LatLng(tolat, tolon);
		aMap.clear();
		locationMarker = aMap.addMarker(new MarkerOptions().icon(
				BitmapDescriptorFactory
						.fromResource(R.drawable.location_marker)).title(address)
						.draggable(true)
				.position(new LatLng(tolat, tolon)));
		locationMarker.showInfoWindow();
		// A tap on the address plans a route to it in the app itself.
		aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Copies all of this activity's extras, including latitude, longitude and address,
				// into the intent for NaviAmapActivity.
				startActivity(new Intent(context, NaviAmapActivity.class).putExtras(getIntent()));
			}
		});
		CameraUpdate coordinate = CameraUpdateFactory
				.newCameraPosition(new CameraPosition(
						latLng,
						16, 0, 30));
		aMap.moveCamera(coordinate);
	}

	/**
	 * Reads the position held by LocationManager after asking it to refresh. A null latitude or
	 * longitude becomes 0. On any exception the fields keep their earlier values: 0 for the
	 * coordinates and "" for city.
	 */
	private void getLocation() {
		try {
			location.getlocation();

			fromlat = location.lat == null ? 0 : location.lat;
			fromlon = location.lon == null ? 0 : location.lon;
			city = location.city;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes four network lookups one after another, each passed longitude first. Each result is
	 * parsed only when its map is non-null and non-empty. Any exception ends the thread quietly
	 * and leaves the remaining fields unset.
	 */
	private void getConversionLocation() {
		// The conversion lookups run off the UI thread. The click handler joins this thread
		// before it reads the fields it writes.
		conversion = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> mapStartBaiDu = (new BaiduApi())
							.getBaiduCoordinates(fromlon, fromlat);

					Map<String, String> mapEndBaiDu = (new BaiduApi())
							.getBaiduCoordinates(tolon, tolat);

					Map<String, String> mapStartSoGou = (new SoGouMapApi())
							.getSoGouCoordinates(fromlon, fromlat);

					Map<String, String> mapEndSoGou = (new SoGouMapApi())
							.getSoGouCoordinates(tolon, tolat);

				
					Map<String, String> m=null;
					List<Map<String,String>> list;

					// The result string becomes a list of maps, and every pass writes the same two
					// fields, so the last entry wins. The x value goes into bStartlat and the y
					// value into bStartlon.
					if (mapStartBaiDu != null && mapStartBaiDu.size() > 0) {
						list = new WebUtils().resolveData(mapStartBaiDu.get("result"));
						if(list != null && list.size()> 0){
							for(int i = 0 ; i < list.size(); i++){
								m = list.get(i);
								bStartlat = Float.valueOf(m.get("x"));
								bStartlon = Float.valueOf(m.get("y"));	
							}
						}
					}

					if (mapEndBaiDu != null && mapEndBaiDu.size() > 0) {
						list = new WebUtils().resolveData(mapEndBaiDu.get("result"));
						if(list != null && list.size()> 0){
							for(int i = 0 ; i < list.size(); i++){
								m = list.get(i);
								bEndlat = Float.valueOf(m.get("x"));
								bEndlon = Float.valueOf(m.get("y"));	
							}
						}
					}
					Map<String, String> data;
					// Used only when status is "ok". The response JSON yields a points list. Each
					// point's x goes into Point Y and its y into Point X before Mercator2lonLat
					// converts it, and the last point is kept.
					if (mapStartSoGou != null && mapStartSoGou.size() > 0) {
						if (mapStartSoGou.get("status").equals("ok")) {
							
							data = (new WebUtils()).getJsonMap(mapStartSoGou.get("response"));
							
							list = new WebUtils().resolveData(data.get("points"));
							for(int i = 0 ; i < list.size(); i++){
								m = list.get(i);
								slon =  Double.valueOf(m.get("x"));
								slat =  Double.valueOf(m.get("y"));	
								Point p = new Point();
								p.setY(slon);p.setX(slat);
								sogouStart = Mercator.Mercator2lonLat(p);
							}
						}
					}

					// Same handling as the start point, producing sogouEnd.
					if (mapEndSoGou != null && mapEndSoGou.size() > 0) {
						if (mapEndSoGou.get("status").equals("ok")) {
							data = (new WebUtils()).getJsonMap(mapEndSoGou.get("response"));
							
							list = new WebUtils().resolveData(data.get("points"));
							for(int i = 0 ; i < list.size(); i++){
								m = list.get(i);
								slon =  Double.valueOf(m.get("x"));
								slat =  Double.valueOf(m.get("y"));	
								Point p = new Point();
								p.setY(slon);p.setX(slat);
								sogouEnd = Mercator.Mercator2lonLat(p);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
		conversion.start();
	}

	/**
	 * These overrides pass each lifecycle step on to the map view after the base class handles it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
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
