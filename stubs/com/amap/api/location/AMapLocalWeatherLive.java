/*
 * Stand-in for the AMap location SDK's live weather answer. No weather service can be reached
 * here, so LocationManagerProxy only makes error answers: the values stay unset and
 * getAMapException() carries the error code.
 */
package com.amap.api.location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocalWeatherLive {
	private final AMapLocException exception;
	private String city;
	private String weather;
	private String temperature;
	private String windDir;
	private String windPower;
	private String humidity;
	private String reportTime;

	AMapLocalWeatherLive(AMapLocException exception) {
		this.exception = exception;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getCity() {
		return city;
	}

	public String getWeather() {
		return weather;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getWindDir() {
		return windDir;
	}

	public String getWindPower() {
		return windPower;
	}

	public String getHumidity() {
		return humidity;
	}

	public String getReportTime() {
		return reportTime;
	}
}
