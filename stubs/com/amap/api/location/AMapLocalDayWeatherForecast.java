/*
 * Stand-in for the AMap location SDK's forecast of one day. None is ever made here (no weather
 * service can be reached), but the type is part of the forecast answer.
 */
package com.amap.api.location;

public class AMapLocalDayWeatherForecast {
	private String city;
	private String dayWeather;
	private String dayWindPower;
	private String dayTemp;
	private String nightTemp;

	public String getCity() {
		return city;
	}

	public String getDayWeather() {
		return dayWeather;
	}

	public String getDayWindPower() {
		return dayWindPower;
	}

	public String getDayTemp() {
		return dayTemp;
	}

	public String getNightTemp() {
		return nightTemp;
	}
}
