/*
 * Stand-in for the AMap SDK's Marker: a marker on an AMap, holding the values it was added with.
 * Its position changes when the user drags it (MapView) or the code sets it.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
	private final AMap map;
	private LatLng position;
	private final boolean draggable;
	private final BitmapDescriptor icon;
	private final String title;
	private final String snippet;
	private boolean infoWindowShown;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		position = options.getPosition() == null ? new LatLng(0, 0) : options.getPosition();
		draggable = options.isDraggable();
		icon = options.getIcon();
		title = options.getTitle();
		snippet = options.getSnippet();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.redraw();
	}

	public boolean isDraggable() {
		return draggable;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		map.redraw();
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		map.redraw();
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
