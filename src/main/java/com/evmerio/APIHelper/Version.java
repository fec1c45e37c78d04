/*
 * Returns the upgrade endpoint's answer as a string map via JsonHepler.getInstance().
 */
package com.evmerio.APIHelper;

import java.util.Map;

public class Version {
	public static Map<String,String> GetVersion() {
		return JsonHepler.getInstance().RequestURItoMapX("https://www.travelapp.example/mapi-upgrade");
	}
}
