/*
 * Stand-in for the AMap search SDK's PoiItem: a point of interest (id, position, title, snippet),
 * written to and read from a Parcel.
 */
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
	private final String poiId;
	private final LatLonPoint latLonPoint;
	private final String title;
	private final String snippet;

	public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
		this.poiId = poiId;
		this.latLonPoint = latLonPoint;
		this.title = title;
		this.snippet = snippet;
	}

	/** Reads what writeToParcel wrote. */
	public PoiItem(Parcel in) {
		poiId = in.readString();
		latLonPoint = in.readInt() == 1 ? new LatLonPoint(in.readDouble(), in.readDouble()) : null;
		title = in.readString();
		snippet = in.readString();
	}

	/**
	 * Writes only the id, position, title and snippet, while the SDK's PoiItem also parcels its
	 * other fields, such as address and distance.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(poiId);
		out.writeInt(latLonPoint == null ? 0 : 1);
		if (latLonPoint != null) {
			out.writeDouble(latLonPoint.getLatitude());
			out.writeDouble(latLonPoint.getLongitude());
		}
		out.writeString(title);
		out.writeString(snippet);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getPoiId() {
		return poiId;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
