/*
 * Stand-in for the AMap SDK's Polyline: a line on an AMap, holding a copy of the points, width and
 * colour it was added with.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
	private final AMap map;
	private final List<LatLng> points;
	private final float width;
	private final int color;

	public Polyline(AMap map, PolylineOptions options) {
		this.map = map;
		points = new ArrayList<LatLng>(options.getPoints());
		width = options.getWidth();
		color = options.getColor();
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
