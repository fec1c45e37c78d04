/*
 * Sends a latitude and longitude to a remote coordinate-translation service and returns the parsed
 * JSON reply as a map.
 */
package com.evmerio.APIHelper;

import com.evmerio.Utils.WebUtils;

import java.util.Locale;
import java.util.Map;

public class QQMapAPI {
	private String geoconv ="http://apis.map.qq.com/ws/coord/v1/translate?locations=%f,%f&type=5&key=YOUR_QQ_MAP_KEY"; 
	public Map<String, String> getQQMapCoordinates(double lat,double lon){
		String result = new WebUtils().GetHttpData(String.format(Locale.US, geoconv, lat,lon));
		return new WebUtils().getJsonMap(result);
	}

}
