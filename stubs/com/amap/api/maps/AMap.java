/*
 * Stand-in for the AMap SDK's map object: keeps the markers, polylines and camera the code sets
 * and calls the listeners the code sets. MapView draws it and turns touches into marker click and
 * drag, info window click, map click and camera change; moveCamera reports a camera change too.
 * Points go to the screen by Web Mercator at the camera's zoom (256 dp world at zoom 0); tilt and
 * bearing are kept but not drawn.
 */
package com.amap.api.maps;

import android.graphics.PointF;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);

	OnMapClickListener mapClickListener;
	OnMarkerClickListener markerClickListener;
	OnMarkerDragListener markerDragListener;
	OnMapLoadedListener mapLoadedListener;
	OnInfoWindowClickListener infoWindowClickListener;
	InfoWindowAdapter infoWindowAdapter;
	OnCameraChangeListener cameraChangeListener;

	AMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(this, options);
		polylines.add(line);
		view.invalidate();
		return line;
	}

	/** Takes every marker and line off the map. */
	public void clear() {
		markers.clear();
		polylines.clear();
		view.invalidate();
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(update.position, true);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/** Used by Marker and Polyline.remove(). */
	public void removeOverlay(Object overlay) {
		markers.remove(overlay);
		polylines.remove(overlay);
		view.invalidate();
	}

	/** Used by Marker when its position or info window changes. */
	public void redraw() {
		view.invalidate();
	}

	/** finished: the move is over (moveCamera, end of a pan), not a step of a pan. */
	void setCamera(CameraPosition position, boolean finished) {
		camera = position;
		view.invalidate();
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(position);
			if (finished) {
				cameraChangeListener.onCameraChangeFinish(position);
			}
		}
	}

	/** The end of a pan: only the finish is reported. */
	void finishCameraMove() {
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	private double worldSize() {
		return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
	}

	private static double mercatorX(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	PointF toScreen(LatLng point) {
		double world = worldSize();
		double x = (mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * world;
		double y = (mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * world;
		return new PointF((float) x + view.getWidth() / 2f, (float) y + view.getHeight() / 2f);
	}

	LatLng fromScreen(float x, float y) {
		double world = worldSize();
		double mx = mercatorX(camera.target.longitude) + (x - view.getWidth() / 2f) / world;
		double my = mercatorY(camera.target.latitude) + (y - view.getHeight() / 2f) / world;
		double longitude = ((mx * 360) % 360 + 360) % 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new LatLng(latitude, longitude);
	}
}
