/*
 * Stand-in for the AMap SDK's MapView: a plain FrameLayout with no map tiles. It draws the AMap's
 * lines, markers and open info windows over its background, and turns touches into the AMap's
 * events: a tap on a marker is a marker click (an unhandled click opens its info window), a tap
 * on an info window an info window click, a tap elsewhere a map click; moving a draggable marker
 * drags it, moving anything else pans the camera.
 */
package com.amap.api.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {
	private static final String KEY_CAMERA = "com.amap.api.maps.MapView.camera";

	private final AMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SparseArray<Drawable> icons = new SparseArray<Drawable>();
	private final Map<Marker, Rect> infoWindows = new HashMap<Marker, Rect>();
	private final int touchSlop;
	private boolean loaded;
	private boolean paused;

	private float downX, downY, lastX, lastY;
	private Marker touchedMarker, touchedInfoWindow;
	private boolean moved, dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		map = new AMap(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public AMap getMap() {
		return map;
	}

	/** Restores the camera kept by onSaveInstanceState. */
	public void onCreate(Bundle savedInstanceState) {
		double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
		if (c != null) {
			map.setCamera(new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]), true);
		}
	}

	/** Touches are taken only between onResume and onPause (and before the first onPause). */
	public void onResume() {
		paused = false;
	}

	public void onPause() {
		paused = true;
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition p = map.getCameraPosition();
		outState.putDoubleArray(KEY_CAMERA, new double[] { p.target.latitude, p.target.longitude, p.zoom, p.tilt, p.bearing });
	}

	public void onDestroy() {
		map.clear();
		icons.clear();
		infoWindows.clear();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The map counts as loaded once it has a size.
		if (!loaded && right > left && bottom > top) {
			loaded = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (map.mapLoadedListener != null) {
						map.mapLoadedListener.onMapLoaded();
					}
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.STROKE);
		for (Polyline line : map.polylines) {
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			Path path = new Path();
			for (int i = 0; i < line.getPoints().size(); i++) {
				PointF p = map.toScreen(line.getPoints().get(i));
				if (i == 0) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			canvas.drawPath(path, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		infoWindows.clear();
		for (Marker marker : map.markers) {
			Rect bounds = markerBounds(marker);
			Drawable icon = icon(marker.getIcon());
			if (icon != null) {
				icon.setBounds(bounds);
				icon.draw(canvas);
			} else {
				// A marker with no image, or whose drawable resource is not found, is drawn here
				// as a red circle, while the SDK draws its own default marker image.
				paint.setColor(Color.RED);
				canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, paint);
			}
			if (marker.isInfoWindowShown()) {
				drawInfoWindow(canvas, marker, bounds);
			}
		}
	}

	/** Where a marker's image goes: bottom centre on its position. */
	private Rect markerBounds(Marker marker) {
		PointF p = map.toScreen(marker.getPosition());
		Drawable icon = icon(marker.getIcon());
		int size = (int) (16 * getResources().getDisplayMetrics().density);
		int w = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : size;
		int h = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : size;
		int left = (int) (p.x - w / 2f);
		return new Rect(left, (int) p.y - h, left + w, (int) p.y);
	}

	private Drawable icon(BitmapDescriptor descriptor) {
		if (descriptor == null) {
			return null;
		}
		Drawable icon = icons.get(descriptor.getResourceId());
		if (icon == null) {
			try {
				icon = getResources().getDrawable(descriptor.getResourceId());
			} catch (Resources.NotFoundException e) {
				return null;
			}
			icons.put(descriptor.getResourceId(), icon);
		}
		return icon;
	}

	/** The adapter's window, else its contents, else the title (and snippet) on white, above the marker. */
	private void drawInfoWindow(Canvas canvas, Marker marker, Rect markerBounds) {
		View window = null;
		if (map.infoWindowAdapter != null) {
			window = map.infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				// This stub draws the contents view bare, while the SDK puts the view from
				// getInfoContents inside its default window frame.
				window = map.infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null && marker.getTitle() != null) {
			TextView text = new TextView(getContext());
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			text.setTextColor(Color.BLACK);
			text.setBackgroundColor(Color.WHITE);
			int pad = (int) (6 * getResources().getDisplayMetrics().density);
			text.setPadding(pad, pad, pad, pad);
			window = text;
		}
		if (window == null) {
			return;
		}
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		window.measure(unspecified, unspecified);
		int w = window.getMeasuredWidth();
		int h = window.getMeasuredHeight();
		window.layout(0, 0, w, h);
		int left = markerBounds.centerX() - w / 2;
		int top = markerBounds.top - h;
		canvas.save();
		canvas.translate(left, top);
		window.draw(canvas);
		canvas.restore();
		infoWindows.put(marker, new Rect(left, top, left + w, top + h));
	}

	private Marker markerAt(float x, float y) {
		int slop = touchSlop;
		for (int i = map.markers.size() - 1; i >= 0; i--) {
			Rect r = markerBounds(map.markers.get(i));
			r.inset(-slop, -slop);
			if (r.contains((int) x, (int) y)) {
				return map.markers.get(i);
			}
		}
		return null;
	}

	private Marker infoWindowAt(float x, float y) {
		for (Map.Entry<Marker, Rect> e : infoWindows.entrySet()) {
			if (e.getValue().contains((int) x, (int) y) && map.markers.contains(e.getKey())) {
				return e.getKey();
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (paused) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		// Only one-finger taps, drags and pans are handled. The pinch zoom, rotation and tilt
		// gestures that the SDK's map takes by default do nothing here, and events of further
		// fingers fall through to the final return.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			moved = dragging = false;
			touchedInfoWindow = infoWindowAt(x, y);
			touchedMarker = touchedInfoWindow == null ? markerAt(x, y) : null;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
				return true;
			}
			moved = true;
			if (touchedMarker != null && touchedMarker.isDraggable()) {
				if (!dragging) {
					dragging = true;
					if (map.markerDragListener != null) {
						map.markerDragListener.onMarkerDragStart(touchedMarker);
					}
				}
				touchedMarker.setPosition(map.fromScreen(x, y));
				if (map.markerDragListener != null) {
					map.markerDragListener.onMarkerDrag(touchedMarker);
				}
			} else {
				// The point under the finger stays under it.
				CameraPosition c = map.getCameraPosition();
				LatLng target = map.fromScreen(getWidth() / 2f - (x - lastX), getHeight() / 2f - (y - lastY));
				map.setCamera(new CameraPosition(target, c.zoom, c.tilt, c.bearing), false);
			}
			lastX = x;
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
			if (dragging) {
				if (map.markerDragListener != null) {
					map.markerDragListener.onMarkerDragEnd(touchedMarker);
				}
			} else if (moved) {
				map.finishCameraMove();
			} else if (up && touchedInfoWindow != null) {
				if (map.infoWindowClickListener != null) {
					map.infoWindowClickListener.onInfoWindowClick(touchedInfoWindow);
				}
			} else if (up && touchedMarker != null) {
				if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(touchedMarker)) {
					touchedMarker.showInfoWindow();
				}
			} else if (up && map.mapClickListener != null) {
				map.mapClickListener.onMapClick(map.fromScreen(x, y));
			}
			touchedMarker = touchedInfoWindow = null;
			moved = dragging = false;
			return true;
		}
		return true;
	}
}
