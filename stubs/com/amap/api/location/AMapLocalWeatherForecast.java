/*
 * Stand-in for the AMap location SDK's weather forecast answer: the days' forecasts and the
 * error, if any (then with no days).
 */
package com.amap.api.location;

import com.amap.api.location.core.AMapLocException;

import java.util.List;

public class AMapLocalWeatherForecast {
	private final AMapLocException exception;
	private final List<AMapLocalDayWeatherForecast> forecasts;

	AMapLocalWeatherForecast(AMapLocException exception, List<AMapLocalDayWeatherForecast> forecasts) {
		this.exception = exception;
		this.forecasts = forecasts;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public List<AMapLocalDayWeatherForecast> getWeatherForecast() {
		return forecasts;
	}
}
