/*
 * Stand-in for the AMap location SDK's weather listener: receives the answers of
 * LocationManagerProxy.requestWeatherUpdates.
 */
package com.amap.api.location;

public interface AMapLocalWeatherListener {
	void onWeatherLiveSearched(AMapLocalWeatherLive live);

	void onWeatherForecaseSearched(AMapLocalWeatherForecast forecast);
}
