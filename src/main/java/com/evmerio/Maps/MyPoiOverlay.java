/*
 * Subclass of AMap's PoiOverlay whose overrides all call the parent method with the same
 * arguments, so titles, snippets, icons and marker lookup behave as in PoiOverlay.
 */
package com.evmerio.Maps;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * 用于显示地图上自定义POI搜索结果的类。将每一个POI转换为一个AMap里的marker overlay。 可以加入AMap中使用。
 */
public class MyPoiOverlay extends PoiOverlay {
	private Context context;
	private int id;

	public MyPoiOverlay(AMap map, List<PoiItem> pois) {
		super(map, pois);

	}

	
	/**
	 * Stores the context and index in fields and calls getBitmapDescriptor for that index; the
	 * descriptor is not kept, so markers already added stay as they were.
	 */
	public void setMarkerIcon(Context context,int idx){
		this.context=context;
		this.id=idx;
		getBitmapDescriptor(idx);
	}

	protected String getSnippet(int index) {
		return super.getSnippet(index);
	}

	public void addToMap() {
		super.addToMap();
	}

	protected BitmapDescriptor getBitmapDescriptor(int index) {
		return super.getBitmapDescriptor(index);
	}

	public int getPoiIndex(Marker marker) {
		return super.getPoiIndex(marker);
	}

	public PoiItem getPoiItem(int index) {
		return super.getPoiItem(index);
	}

	protected String getTitle(int index) {
		return super.getTitle(index);
	}

}
