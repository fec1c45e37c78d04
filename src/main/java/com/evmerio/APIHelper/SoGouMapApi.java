/*
 * Sends a longitude and latitude to a remote coordinate-translation service and returns the parsed
 * JSON reply as a map.
 */
package com.evmerio.APIHelper;

import com.evmerio.Utils.WebUtils;

import java.util.Locale;
import java.util.Map;

public class SoGouMapApi {

	private String geoconv ="http://api.go2map.com/engine/api/translate/json?points=%f,%f&type=2"; 
	public Map<String, String> getSoGouCoordinates(double lon,double lat){
		String result = new WebUtils().GetHttpData(String.format(Locale.US, geoconv, lon,lat));
		return new WebUtils().getJsonMap(result);
	}
}
