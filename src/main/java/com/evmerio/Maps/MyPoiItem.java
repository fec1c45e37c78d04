/*
 * Subclass of AMap's PoiItem that adds nothing; both constructors pass their arguments straight to
 * the parent.
 */
package com.evmerio.Maps;

import android.os.Parcel;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class MyPoiItem extends PoiItem {

	public MyPoiItem(Parcel in) {
		super(in);
	}

	public MyPoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
		super(poiId, latLonPoint, title, snippet);
	}

}
