/*
 * Stand-in for the AMap location SDK's LocationManagerProxy: hands location requests on to
 * Android's own LocationManager ("lbs" means the best enabled provider), turns each fix into an
 * AMapLocation in AMap's coordinates (GCJ-02 inside China, as the SDK gives them) with the address
 * parts Android's Geocoder finds for it, and answers weather
 * requests for the city of the last fix from the AMap web service (its regeo and weather calls),
 * found at the address of the "evmerio.backend" setting when that is given.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.location.core.AMapLocException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {
	private static final String TAG = "LocationManagerProxy";
	public static final int WEATHER_TYPE_LIVE = 1;
	public static final int WEATHER_TYPE_FORECAST = 2;

	private final Context context;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();
	private volatile boolean destroyed;

	private LocationManagerProxy(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Each call gives its own proxy, so one caller's destroy() leaves the others' requests alone. */
	public static LocationManagerProxy getInstance(Context context) {
		Context app = context.getApplicationContext();
		return new LocationManagerProxy(app != null ? app : context);
	}

	/** Fixes arrive on the main thread; the last known fix, if any, comes first. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		String source = "lbs".equals(provider) ? manager.getBestProvider(new Criteria(), true) : provider;
		if (source == null) {
			Log.w(TAG, "no location provider is enabled");
			return;
		}
		final LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(toAMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		try {
			manager.requestLocationUpdates(source, minTime, minDistance, forward, Looper.getMainLooper());
			listeners.put(listener, forward);
			final Location last = manager.getLastKnownLocation(source);
			if (last != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listeners.get(listener) == forward) {
							forward.onLocationChanged(last);
						}
					}
				});
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "unknown location provider " + source, e);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}

	/** Ends every location request and drops any weather answer not yet given. */
	public void destroy() {
		destroyed = true;
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(listeners.keySet())) {
			removeUpdates(listener);
		}
		handler.removeCallbacksAndMessages(null);
	}

	/** The other spelling of destroy(); callers use both. */
	public void destory() {
		destroy();
	}

	/**
	 * Answers later on the main thread, for the city of the last fix: live weather for
	 * WEATHER_TYPE_LIVE, else the forecast. No fix, no answer from the service or a city it holds
	 * no weather for give an answer that carries the error.
	 */
	public void requestWeatherUpdates(final int type, final AMapLocalWeatherListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AMapLocalWeatherLive live = null;
				AMapLocalWeatherForecast forecast = null;
				try {
					JSONObject answer = weather(type == WEATHER_TYPE_LIVE ? "base" : "all");
					if (type == WEATHER_TYPE_LIVE) {
						JSONObject l = answer.getJSONArray("lives").getJSONObject(0);
						live = new AMapLocalWeatherLive(new AMapLocException("", AMapLocException.ERROR_CODE_NONE), l.optString("city"),
								l.optString("weather"), l.optString("temperature"), l.optString("winddirection"), l.optString("windpower"),
								l.optString("humidity"), l.optString("reporttime"));
					} else {
						JSONObject f = answer.getJSONArray("forecasts").getJSONObject(0);
						JSONArray casts = f.getJSONArray("casts");
						List<AMapLocalDayWeatherForecast> days = new ArrayList<AMapLocalDayWeatherForecast>();
						for (int i = 0; i < casts.length(); i++) {
							JSONObject c = casts.getJSONObject(i);
							days.add(new AMapLocalDayWeatherForecast(f.optString("city"), c.optString("dayweather"), c.optString("daypower"),
									c.optString("daytemp"), c.optString("nighttemp")));
						}
						forecast = new AMapLocalWeatherForecast(new AMapLocException("", AMapLocException.ERROR_CODE_NONE), days);
					}
				} catch (Exception e) {
					AMapLocException error = new AMapLocException(String.valueOf(e.getMessage()), AMapLocException.ERROR_CODE_SERVICE_UNAVAILABLE);
					live = new AMapLocalWeatherLive(error, null, null, null, null, null, null, null);
					forecast = new AMapLocalWeatherForecast(error, new ArrayList<AMapLocalDayWeatherForecast>());
				}
				final AMapLocalWeatherLive liveAnswer = live;
				final AMapLocalWeatherForecast forecastAnswer = forecast;
				if (!destroyed) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (type == WEATHER_TYPE_LIVE) {
								listener.onWeatherLiveSearched(liveAnswer);
							} else {
								listener.onWeatherForecaseSearched(forecastAnswer);
							}
						}
					});
				}
			}
		}).start();
	}

	/** The service's weather answer ("base" live, "all" forecast) for the city of the last fix; throws when there is none. */
	private JSONObject weather(String extensions) throws Exception {
		Location fix = null;
		for (String provider : manager.getProviders(true)) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && (fix == null || last.getTime() > fix.getTime())) {
				fix = last;
			}
		}
		if (fix == null) {
			throw new IOException("no location fix");
		}
		JSONObject place = get("/v3/geocode/regeo?output=json&location=" + fix.getLongitude() + "," + fix.getLatitude())
				.getJSONObject("regeocode").getJSONObject("addressComponent");
		String city = place.optString("city").length() > 0 ? place.optString("city") : place.optString("province");
		JSONObject answer = get("/v3/weather/weatherInfo?extensions=" + extensions + "&city=" + URLEncoder.encode(city, "UTF-8"));
		if (!"1".equals(answer.optString("status"))) {
			throw new IOException(answer.optString("info"));
		}
		return answer;
	}

	private static JSONObject get(String pathAndQuery) throws Exception {
		String backend = System.getProperty("evmerio.backend");
		String host = backend == null || backend.trim().length() == 0 ? "http://restapi.amap.com" : backend.trim().replaceAll("/+$", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(host + pathAndQuery).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}

	private AMapLocation toAMapLocation(Location location) {
		AMapLocation result = new AMapLocation(location);
		double lat = location.getLatitude(), lon = location.getLongitude();
		if (lon > 72.004 && lon < 137.8347 && lat > 0.8293 && lat < 55.8271) {
			// WGS-84 to GCJ-02: the offset of the Krasovsky ellipsoid (a, ee) at this point.
			double a = 6378245.0, ee = 0.00669342162296594323, x = lon - 105.0, y = lat - 35.0;
			double sx = (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3;
			double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + sx
					+ (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3
					+ (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
			double dLon = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + sx
					+ (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3
					+ (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
			double rad = lat / 180 * Math.PI, magic = 1 - ee * Math.sin(rad) * Math.sin(rad);
			result.setLatitude(lat + dLat * 180 / (a * (1 - ee) / (magic * Math.sqrt(magic)) * Math.PI));
			result.setLongitude(lon + dLon * 180 / (a / Math.sqrt(magic) * Math.cos(rad) * Math.PI));
		}
		if (!Geocoder.isPresent()) {
			return result;
		}
		try {
			List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address a = found.get(0);
				result.setProvince(a.getAdminArea());
				result.setCity(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
				result.setDistrict(a.getSubLocality());
				result.setAdCode(a.getPostalCode());
				StringBuilder desc = new StringBuilder();
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					desc.append(a.getAddressLine(i));
				}
				Bundle extras = location.getExtras() == null ? new Bundle() : new Bundle(location.getExtras());
				extras.putString("desc", desc.toString());
				result.setExtras(extras);
			}
		} catch (IOException e) {
			Log.w(TAG, "no address for the fix", e);
		}
		return result;
	}
}
