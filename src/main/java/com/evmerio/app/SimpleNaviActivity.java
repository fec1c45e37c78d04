/*
 * Draws the route already computed by the shared AMapNavi instance onto a MapView and shows the
 * route's total length; the extra only changes the title. Every lifecycle callback is forwarded to
 * the MapView, which the map SDK needs in order to render and to release its resources.
 */
package com.evmerio.app;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;

/**
 * 导航页：在地图上显示 NaviAmapActivity 刚规划好的路线（AMapNavi.getNaviPath）和全程长度。
 * "isemulator" 为 true 时是模拟导航。
 */
public class SimpleNaviActivity extends BaseActivity {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_navi);
		context = this;
		super.setHeaderView();
		boolean emulator = getIntent().getBooleanExtra("isemulator", false);
		headerview.setActivityTitle(emulator ? "模拟导航" : "导航");
		mMapView = (MapView) findViewById(R.id.map);
		// The map view must receive the saved state before the map is used.
		mMapView.onCreate(savedInstanceState);
		TextView txt_nav = (TextView) findViewById(R.id.txt_nav);
		AMapNaviPath path = AMapNavi.getInstance(this).getNaviPath();
		// With no route, only the message is shown. mMapView is already assigned at this point, so
		// the forwarded lifecycle calls still work.
		if (path == null || path.getCoordList().isEmpty()) {
			txt_nav.setText("没有可用的路线，请先进行路径规划");
			return;
		}
		NaviLatLng start = path.getCoordList().get(0);
		mMapView.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
				new LatLng(start.getLatitude(), start.getLongitude()), 12, 0, 0)));
		RouteOverLay overlay = new RouteOverLay(mMapView.getMap(), path);
		overlay.addToMap();
		// The length is in metres, so 12345 is shown as "全程 12.3 公里".
		txt_nav.setText(String.format("全程 %.1f 公里", path.getAllLength() / 1000.0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
