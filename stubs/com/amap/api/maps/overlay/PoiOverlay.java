/*
 * Stand-in for the AMap SDK's PoiOverlay: puts one marker per PoiItem on an AMap and maps markers
 * back to the items. Subclasses may change each marker's title, snippet and image.
 */
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {
	private final AMap map;
	private final List<PoiItem> pois;
	private final List<Marker> markers = new ArrayList<Marker>();

	public PoiOverlay(AMap map, List<PoiItem> pois) {
		this.map = map;
		this.pois = pois == null ? new ArrayList<PoiItem>() : pois;
	}

	/** Adds the markers (again, after taking off any added before). */
	public void addToMap() {
		removeFromMap();
		for (int i = 0; i < pois.size(); i++) {
			LatLonPoint p = pois.get(i).getLatLonPoint();
			MarkerOptions options = new MarkerOptions()
					.position(p == null ? new LatLng(0, 0) : new LatLng(p.getLatitude(), p.getLongitude()))
					.title(getTitle(i)).snippet(getSnippet(i)).icon(getBitmapDescriptor(i));
			markers.add(map.addMarker(options));
		}
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	/** null: the map's default marker. */
	protected BitmapDescriptor getBitmapDescriptor(int index) {
		return null;
	}

	protected String getTitle(int index) {
		return pois.get(index).getTitle();
	}

	protected String getSnippet(int index) {
		return pois.get(index).getSnippet();
	}

	/** -1 when the marker is not one of this overlay's. */
	public int getPoiIndex(Marker marker) {
		return markers.indexOf(marker);
	}

	public PoiItem getPoiItem(int index) {
		return index < 0 || index >= pois.size() ? null : pois.get(index);
	}
}
