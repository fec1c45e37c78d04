/*
 * Stand-in for the AMap navigation SDK's AMapNaviPath: a planned route, its points in order and
 * its length in metres.
 */
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
	private final List<NaviLatLng> coordList;
	private final int allLength;

	public AMapNaviPath(List<NaviLatLng> coordList, int allLength) {
		this.coordList = coordList;
		this.allLength = allLength;
	}

	public List<NaviLatLng> getCoordList() {
		return coordList;
	}

	public NaviLatLng getStartPoint() {
		return coordList.get(0);
	}

	public NaviLatLng getEndPoint() {
		return coordList.get(coordList.size() - 1);
	}

	public int getAllLength() {
		return allLength;
	}
}
