/*
 * Stand-in for the AMap navigation SDK's RouteOverLay: draws a planned route on an AMap as a line
 * with a marker at each end. addToMap replaces what it drew before.
 */
package com.amap.api.navi.view;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
	private final AMap map;
	private AMapNaviPath path;
	private Polyline line;
	private final List<Marker> ends = new ArrayList<Marker>();

	public RouteOverLay(AMap map, AMapNaviPath path) {
		this.map = map;
		this.path = path;
	}

	public void setRouteInfo(AMapNaviPath path) {
		this.path = path;
	}

	public void addToMap() {
		removeFromMap();
		if (path == null || path.getCoordList().isEmpty()) {
			return;
		}
		// A plain blue line with default-image end markers stands in for the SDK's styled route
		// and its start and end icons.
		PolylineOptions options = new PolylineOptions().width(10).color(Color.BLUE);
		for (NaviLatLng p : path.getCoordList()) {
			options.add(new LatLng(p.getLatitude(), p.getLongitude()));
		}
		line = map.addPolyline(options);
		List<LatLng> points = options.getPoints();
		ends.add(map.addMarker(new MarkerOptions().position(points.get(0))));
		ends.add(map.addMarker(new MarkerOptions().position(points.get(points.size() - 1))));
	}

	public void removeFromMap() {
		if (line != null) {
			line.remove();
			line = null;
		}
		for (Marker marker : ends) {
			marker.remove();
		}
		ends.clear();
	}
}
