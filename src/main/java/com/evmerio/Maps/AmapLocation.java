/*
 * Starts AMap location updates when built and copies each fix into public fields and into the
 * Location_Model passed in. The constructor registers for updates and posts this object to a
 * Handler, so run fires once 12 seconds later and stops updates if no fix has arrived. getInstance
 * shares one object, and stopLocation ends updates for it.
 */
package com.evmerio.Maps;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.evmerio.Models.Location_Model;

/**
 * 调用高德地图例子
 */
public class AmapLocation implements AMapLocationListener, Runnable {

	private LocationManagerProxy aMapLocManager = null;
	private AMapLocation aMapLocation;
	private AMapLocation mylocation;
	/**
	 * The no-argument Handler constructor binds to the current thread's Looper, so this object
	 * must be built on a thread that has one, and run executes there.
	 */
	private Handler handler = new Handler();
	public Double geoLat; // 纬度
	public Double geoLng; // 经度
	public String strError;
	public String desc; // 地址

	public String city; // 城市
	public String Province; // 省
	public String District; // 区
	public String code; // 区域编码
	public Location location = null;
	public String cityCode; // 城市代码
	private Location_Model locationmodel;
	private static AmapLocation instance = null;

	private String bestProvider;

	public AmapLocation(Context context, Location_Model locationmodel) {
		aMapLocManager = LocationManagerProxy.getInstance(context);
		// 每2秒、移动超过10米时请求定位更新
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		handler.postDelayed(this, 12000);// 设置超过12秒还没有定位到就停止定位
		this.locationmodel = locationmodel;

	}

	public static AmapLocation getInstance(Context context,
			Location_Model locationmodel) {
		if (instance == null) {
			// Later calls return this object and ignore their context and model arguments.
			instance = new AmapLocation(context, locationmodel);
		}
		return instance;
	}

	/**
	 * 手机本地定位
	 * 
	 * @param location
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * 通过HTTP服务器取得地址的信息
	 * 
	 * @param location
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			this.aMapLocation = location;// 判断超时机制
			geoLat = location.getLatitude();
			geoLng = location.getLongitude();
			// Reset first so a fix without extras does not keep the previous city code and
			// address; getString may still leave them null.
			cityCode = "";
			desc = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			this.Province = location.getProvince();
			this.city = location.getCity();
			this.District = location.getDistrict();
			this.code = location.getAdCode();
			locationmodel.Country = "中国";
			locationmodel.Province = location.getProvince();
			locationmodel.City = location.getCity();
			locationmodel.City_short = cityCode;
			locationmodel.District = location.getDistrict();
			locationmodel.Street = "";
			if (locationmodel.District != null
					&& locationmodel.District.length() > 0) {
				// 地址中可能不含区名
				int index = desc == null ? -1 : desc.indexOf(locationmodel.District);
				// Street runs from the district name to the end of desc: for "A省B市C区D路1号" and
				// District "C区", index is 4 and Street is "C区D路1号".
				if (index >= 0) {
					locationmodel.Street = desc.substring(index, desc.length());
				}
			}
			locationmodel.Postal_code = location.getAdCode();

		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * 12秒后检查，若仍未定位成功则停止定位。
	 */
	@Override
	public void run() {
		// Only a non-null fix sets aMapLocation, so one fix within 12 seconds leaves updates
		// running until stopLocation.
		if (aMapLocation == null) {
			strError = "12秒内还没有定位成功，停止定位";

			stopLocation();// 销毁掉定位
		}
	}

}
