/*
 * Reads device location through Android's LocationManager and keeps the latest fix in location. It
 * also passes that fix to EvilTransform.transform and copies the static mgLat and mgLon into lat
 * and lon. setLocationManager picks a provider and returns null when it is off, possibly opening
 * the location settings screen. When the provider is on, it seeds location from the last known
 * fix. The constructor and setMap both call it; setMap then registers the shared listener lin for
 * updates every 3 seconds or 8 metres, and removeUpdates detaches lin from every registration.
 */
package com.evmerio.Maps;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.evmerio.Utils.EvilTransform;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/*
 * 调用GPS获取坐标
 */

public class GLocationManager {

	private String bestProvider;
	private LocationManager locManager;
	private Double lon;
	private Double lat;
	private Map<String, String> paramMap;
	private float zoom = 6;
	private float degrees = 0;
	private Context context;
	private static GLocationManager instance = null;

	public Location location = null;

	public static GLocationManager getInstance(Context context) {
		// Only the first context is kept; later calls return the existing instance and ignore
		// their argument.
		if (instance == null) {
			instance = new GLocationManager(context);
		}
		return instance;
	}

	public GLocationManager(Context context) {

		this.context = context;
		if (setLocationManager() != null) {

			if (location != null) {
				EvilTransform.transform(location.getLatitude(), location.getLongitude());
				lat = EvilTransform.mgLat;
				lon = EvilTransform.mgLon;
			}
		}

	}

	public void openGPS() {
		if (!gpsStatus()) {
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// FLAG_ACTIVITY_NEW_TASK is required because context need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public Boolean gpsStatus() {
		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return false;
		} else {
			return true;
		}
	}

	public Double getLon() {
		return lon;
	}

	public Double getLat() {
		return lat;
	}

	/** Ends the updates that setLocationManager and setMap registered. */
	public void removeUpdates() {
		locManager.removeUpdates(lin);
	}

	private void Init() {
		// Keys absent from paramMap keep the defaults 6 and 0; a value that is not a float throws
		// NumberFormatException.
		if (paramMap.containsKey("zoom"))
			zoom = Float.parseFloat(paramMap.get("zoom"));
		if (paramMap.containsKey("degrees"))
			degrees = Float.parseFloat(paramMap.get("degrees"));
	}

	LocationListener lin = new LocationListener() {
		public void onLocationChanged(Location location) {
			updateToNewLocation(location);
		}

		public void onProviderDisabled(String provider) {
			// A null location clears location but leaves lat and lon at the last converted values.
			updateToNewLocation(null);
		}

		// Provider被enable时触发此函数，比如GPS被打开
		public void onProviderEnabled(String provider) {

			// Only location changes here; lat and lon keep their old values until the next
			// onLocationChanged.
			location = locManager.getLastKnownLocation(provider);
		}

		// Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};

	public void setMap() {
		if (setLocationManager() != null) {

			updateToNewLocation(location);
			locManager.requestLocationUpdates(bestProvider, 3000, 8, lin);
		}
	}

	public LocationManager setLocationManager() {

		// 获取手机GPS
		locManager = (LocationManager) (context
				.getSystemService(Context.LOCATION_SERVICE));
		locManager.getAllProviders();

		// 设置criteria，以指定我们所感兴趣的Location Provider特性
		Criteria criteria = new Criteria();
		bestProvider = locManager.getBestProvider(criteria, false);

		if (!locManager.isProviderEnabled(bestProvider)) {
			locManager.getAllProviders();
			openGPS();
			return null;
		} else {
			// 获取当前的Location
			location = locManager.getLastKnownLocation(bestProvider);
			// With no cached fix, GPS updates are requested for a first fix even when bestProvider
			// names another provider.
			if (location == null)
				// 注册监听函数 60秒之后检测位置更新情况 1米之内的偏移更新
				locManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 60000, 1, lin);
			return locManager;
		}

	}

	private void updateToNewLocation(Location location) {
		this.location = location;
		if (location != null) {
			Double longitude = location.getLongitude();
			EvilTransform.transform(location.getLatitude(), longitude);
			lat = EvilTransform.mgLat;
			lon = EvilTransform.mgLon;

		}
	}

	public List<Address> getAddress(Double Lat, Double lon, int maxResults) {

		Geocoder geoCoder = new Geocoder(context);
		List<Address> list = null;
		try {
			list = geoCoder.getFromLocation(Lat, lon, maxResults);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;

	}

}
