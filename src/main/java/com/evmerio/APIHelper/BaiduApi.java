/*
 * Converts a longitude/latitude pair through the Baidu geoconv web service and returns the JSON
 * reply as a map.
 */
package com.evmerio.APIHelper;

import com.evmerio.Utils.WebUtils;

import java.util.Locale;
import java.util.Map;

public class BaiduApi {
	private static JsonHepler jsonhelper = null;
	private String geoconv = "http://api.map.baidu.com/geoconv/v1/?coords=%f,%f&from=3&to=5&output=json&ak=YOUR_BAIDU_AK";	
	public Map<String, String> getBaiduCoordinates(double lon, double lat){
		// Locale.US keeps the decimal point a dot on any device locale, and %f gives six decimals,
		// so 116.4 becomes 116.400000.
		String result = new WebUtils().GetHttpData(String.format(Locale.US, geoconv, lon,lat));
		return new WebUtils().getJsonMap(result);
	}
}
