/*
 * Stand-in for the AMap location SDK's live weather answer: the values LocationManagerProxy got
 * from the weather service, or none when getAMapException() carries an error code.
 */
package com.amap.api.location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocalWeatherLive {
	private final AMapLocException exception;
	private final String city;
	private final String weather;
	private final String temperature;
	private final String windDir;
	private final String windPower;
	private final String humidity;
	private final String reportTime;

	AMapLocalWeatherLive(AMapLocException exception, String city, String weather, String temperature, String windDir,
			String windPower, String humidity, String reportTime) {
		this.exception = exception;
		this.city = city;
		this.weather = weather;
		this.temperature = temperature;
		this.windDir = windDir;
		this.windPower = windPower;
		this.humidity = humidity;
		this.reportTime = reportTime;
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
