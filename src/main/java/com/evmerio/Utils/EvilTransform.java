/*
 * transform shifts a latitude and longitude by offsets from transformLat and transformLon, then
 * writes the result into the shared static fields mgLat and mgLon. Each call overwrites both
 * fields, so callers read them right after the call. The two series give offsets in metres, which
 * transform turns into degrees with the ellipsoid's radii at that latitude.
 */
package com.evmerio.Utils;

/**
 * Converts GPS (WGS-84) coordinates to the GCJ-02 system used by Chinese maps. The result goes to
 * mgLat and mgLon; points outside China stay unchanged.
 */
public class EvilTransform {
	private static final double PI = Math.PI;
	/** Krasovsky 1940 ellipsoid: semi-major axis and eccentricity squared. */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	public static Double mgLat;
	public static Double mgLon;

	public static synchronized void transform(double wgLat, double wgLon) {
		// Outside the box the input is copied unchanged; for example, latitude 48.85 and longitude
		// 2.35 fail lon < 72.004 and come back as they went in.
		if (outOfChina(wgLat, wgLon)) {
			mgLat = wgLat;
			mgLon = wgLon;
			return;
		}
		double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
		double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
		double radLat = wgLat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// The meridian radius of curvature A(1-EE)/(1-EE·sin²φ)^1.5 turns the north offset into
		// degrees of latitude.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		// The radius of the parallel, A·cosφ/sqrt(1-EE·sin²φ), turns the east offset into degrees
		// of longitude.
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		mgLat = wgLat + dLat;
		mgLon = wgLon + dLon;
	}

	private static boolean outOfChina(double lat, double lon) {
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}
}
