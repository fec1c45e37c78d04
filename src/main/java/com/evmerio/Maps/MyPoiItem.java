package com.evmerio.Maps;

import android.os.Parcel;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

/**
 * Both constructors pass their arguments to PoiItem unchanged.
 */
public class MyPoiItem extends PoiItem {

	public MyPoiItem(Parcel in) {
		super(in);
	}

	public MyPoiItem(String arg0, LatLonPoint arg1, String arg2, String arg3) {
		super(arg0, arg1, arg2, arg3);
	}

}
