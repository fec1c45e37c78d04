/*
 * Stand-in for the AMap SDK's BitmapDescriptor: the image of a marker, kept as the drawable
 * resource id that MapView draws.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
