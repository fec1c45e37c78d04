package com.evmerio.Utils;

import com.evmerio.Models.Point;

/** Spherical (Web) Mercator metres to longitude/latitude degrees. */
public class Mercator {
	private static final double HALF_CIRCUMFERENCE = 20037508.34;

	/** x and y in metres become x = longitude, y = latitude, in degrees. */
	public static Point Mercator2lonLat(Point mercator) {
		double lon = mercator.getX() / HALF_CIRCUMFERENCE * 180;
		double lat = mercator.getY() / HALF_CIRCUMFERENCE * 180;
		lat = 180 / Math.PI * (2 * Math.atan(Math.exp(lat * Math.PI / 180)) - Math.PI / 2);
		Point lonLat = new Point();
		lonLat.setX(lon);
		lonLat.setY(lat);
		return lonLat;
	}
}
