/*
 * Shows a route on an AMap map from the device's current location to the destination passed in the
 * "latitude" and "longitude" intent extras, then opens a navigation screen for that route.
 * onCreate reads the destination and asks LocationManager for the start point. It builds the start
 * and end points and the map view, then requests a driving route straight away. The result arrives
 * later through the AMapNaviListener callbacks: onCalculateRouteSuccess draws the path and sets
 * mIsCalculateRouteSuccess, which the navigation starters check together with mIsDriveMode. The
 * radio buttons switch between driving and walking by clearing that flag and asking for a new
 * route, and the nav text starts GPS navigation in SimpleNaviActivity.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.evmerio.APIHelper.LocationManager;
import com.evmerio.Utils.TTSController;
import com.evmerio.Utils.ToastUtil;

import java.util.ArrayList;

/**
 * 导航试例
 */
public class NaviAmapActivity extends BaseActivity implements View.OnClickListener, AMapNaviListener{
	/**
	 * Map objects; mAMap comes from mMapView in initView and hosts the route overlay and camera.
	 */
	private AMap mAMap;
	private MapView mMapView;
	private AMapNavi mAMapNavi;

	private RadioButton rbtn_driving;
	private RadioButton rbtn_walking;
	private TextView txt_nav;

	/**
	 * Single start and end points; the walk calculation takes them directly, while the drive
	 * calculation takes the one-element lists below.
	 */
	private NaviLatLng mNaviStart;
	private NaviLatLng mNaviEnd;
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	/**
	 * The kind of route last requested; the navigation starters only proceed when the requested
	 * mode matches it.
	 */
	private boolean mIsDriveMode = true;
	private RouteOverLay mRouteOverLay;
	/**
	 * Set only by onCalculateRouteSuccess and cleared before every new request and on failure, so
	 * it refers to the latest route.
	 */
	private boolean mIsCalculateRouteSuccess = false;
	private LocationManager location;
	/**
	 * The start defaults to 0 so a failed location lookup still yields a point; tolat and tolon
	 * are always assigned from the extras in onCreate.
	 */
	private Double fromlat = 0d, fromlon = 0d, tolat, tolon;
	private String toaddress = "";
	private String fromaddress;
	private String fromcity = "";
	private LatLng latLng = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_simple_route);

		// The TTS controller is initialised and registered with the navi singleton before initView
		// registers this activity on the same singleton.
		TTSController ttsManager = TTSController.getInstance(this);
		ttsManager.init();
		AMapNavi.getInstance(this).setAMapNaviListener(ttsManager);
		Intent intent = getIntent();
		// Missing extras give 0, so a screen opened without a destination routes to latitude 0,
		// longitude 0.
		tolat = intent.getDoubleExtra("latitude", 0);
		tolon = intent.getDoubleExtra("longitude", 0);
		toaddress = intent.getStringExtra("address");

		// 获取位置信息
		location = LocationManager.getInstance(context);
		try {
			location.getlocation();
			// A location with no latitude or longitude, or a lookup that throws, leaves the start
			// at 0 instead of failing the route setup.
			fromlat = location.lat == null ? 0 : location.lat;
			fromlon = location.lon == null ? 0 : location.lon;
			fromcity = location.city;
			fromaddress = location.strAddress;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These must exist before initView, which adds them to mStartPoints and mEndPoints and
		// centres the camera on latLng; calling initView first would put nulls in the lists.
		mNaviStart = new NaviLatLng(fromlat, fromlon);
		mNaviEnd = new NaviLatLng(tolat, tolon);
		this.latLng = new LatLng(fromlat, fromlon);
		initView(savedInstanceState);
		// The first drive route is requested only after initView has registered the listener and
		// created mRouteOverLay, which onCalculateRouteSuccess draws into.
		mIsCalculateRouteSuccess = false;
		mIsDriveMode = true;
		calculateDriveRoute();
	}

	private void initView(Bundle savedInstanceState) {
		mAMapNavi = AMapNavi.getInstance(this);
		mAMapNavi.setAMapNaviListener(this);

		// initView runs once per onCreate, so each list holds exactly one point.
		mStartPoints.add(mNaviStart);
		mEndPoints.add(mNaviEnd);

		rbtn_driving = (RadioButton) findViewById(R.id.rbtn_driving);
		rbtn_walking = (RadioButton) findViewById(R.id.rbtn_walking);
		txt_nav      = (TextView) findViewById(R.id.txt_nav);

		rbtn_driving.setOnClickListener(this);
		rbtn_walking.setOnClickListener(this);
		txt_nav.setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();
		// One overlay is reused; each successful calculation gives it the new path and adds it to
		// the map.
		mRouteOverLay = new RouteOverLay(mAMap, null);
		
		// Camera target is the start point with zoom 8, tilt 0 and bearing 30.
		CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(
				this.latLng, 8, 0, 30));
		mAMap.moveCamera(mCameraUpdate);
	}

	// 计算驾车路线
	private void calculateDriveRoute() {
		int driveMode = AMapNavi.DrivingDefault;
		// The return value only says whether the request was accepted; the route itself is
		// reported later through onCalculateRouteSuccess or onCalculateRouteFailure.
		boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints,
				null, driveMode);
		if (!isSuccess) {
			showToast("路线计算失败,检查参数情况");
		}
	}

	// 计算步行路线
	private void calculateFootRoute() {
		boolean isSuccess = mAMapNavi.calculateWalkRoute(mNaviStart, mNaviEnd);
		if (!isSuccess) {
			showToast("路线计算失败,检查参数情况");
		}
	}

	private void showToast(String message) {
		ToastUtil.show(this, message);
	}

	// 启动模拟导航
	private void startEmulatorNavi(boolean driveMode) {
		// Navigation opens only when the requested mode equals the mode of the last request and
		// that request succeeded. Example: after a driving route succeeds, tapping walking sets
		// the mode to false and clears the flag, so a nav tap before the walk callback shows the
		// toast.
		if ((driveMode && this.mIsDriveMode && mIsCalculateRouteSuccess)
				|| (!driveMode && !this.mIsDriveMode && mIsCalculateRouteSuccess)) {
			Intent intent = new Intent(
					context,
					SimpleNaviActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isemulator", true);
			intent.putExtras(bundle);
			// REORDER_TO_FRONT brings an existing SimpleNaviActivity instance to the front instead
			// of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else {
			showToast("请先进行相对应的路径规划，再进行导航");
		}
	}

	// 启动GPS导航
	private void startGPSNavi(boolean driveMode) {
		if ((driveMode && this.mIsDriveMode && mIsCalculateRouteSuccess)
				|| (!driveMode && !this.mIsDriveMode && mIsCalculateRouteSuccess)) {
			Intent intent = new Intent(
					context,
					SimpleNaviActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isemulator", false);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else {
			showToast("请先进行相对应的路径规划，再进行导航");
		}
	}

	// 监测点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rbtn_driving:
			// Clearing the flag before recomputing stops navigation from starting on the previous
			// route while the new one is pending.
			mIsCalculateRouteSuccess = false;
			mIsDriveMode = true;
			calculateDriveRoute();
			break;
		case R.id.rbtn_walking:
			mIsCalculateRouteSuccess = false;
			mIsDriveMode = false;
			calculateFootRoute();
			break;
		case R.id.txt_nav:
			// Passing the current mode makes the mode test in startGPSNavi always match, so only
			// the success flag decides.
			startGPSNavi(mIsDriveMode);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int index) {
	}

	@Override
	public void onCalculateRouteFailure(int errorcode) {
		showToast("路径规划出错" + errorcode);
		mIsCalculateRouteSuccess = false;
	}

	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath naviPath = mAMapNavi.getNaviPath();
		// With no path the flag stays false, so navigation remains blocked.
		if (naviPath == null) {
			return;
		}
		// 获取路径规划线路，显示到地图上
		mRouteOverLay.setRouteInfo(naviPath);
		mRouteOverLay.addToMap();
		mIsCalculateRouteSuccess = true;
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGetNavigationText(int type, String text) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation naviLocation) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// MapView needs the activity lifecycle forwarded to it.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Removing this listener stops the navi singleton from calling back into the destroyed
		// activity.
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
	}

}
