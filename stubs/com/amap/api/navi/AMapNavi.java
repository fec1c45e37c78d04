/*
 * Stand-in for the AMap navigation SDK's AMapNavi: plans drive and walk routes as straight lines
 * through the given points (start, way points, end), with their great-circle length, and reports
 * each plan to its listeners on the main thread. No road data or guidance can be had here.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	public static final int DrivingDefault = 0;

	private static AMapNavi instance;

	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private AMapNaviPath naviPath;

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	/** Uses the first start and end point; false (and no report) when a point is missing or invalid. */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			return false;
		}
		List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		points.add(from.get(0));
		if (wayPoints != null) {
			points.addAll(wayPoints);
		}
		points.add(to.get(0));
		return plan(points);
	}

	public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
		List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		points.add(from);
		points.add(to);
		return plan(points);
	}

	/** The last planned route, or null. */
	public AMapNaviPath getNaviPath() {
		return naviPath;
	}

	private boolean plan(List<NaviLatLng> points) {
		double length = 0;
		for (int i = 0; i < points.size(); i++) {
			NaviLatLng p = points.get(i);
			if (p == null || Math.abs(p.getLatitude()) > 90 || Math.abs(p.getLongitude()) > 180) {
				return false;
			}
			if (i > 0) {
				length += distance(points.get(i - 1), p);
			}
		}
		final AMapNaviPath path = new AMapNaviPath(points, (int) Math.round(length));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				naviPath = path;
				for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
					listener.onCalculateRouteSuccess();
				}
			}
		});
		return true;
	}

	/** Great-circle distance in metres (haversine, mean earth radius). */
	private static double distance(NaviLatLng a, NaviLatLng b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
