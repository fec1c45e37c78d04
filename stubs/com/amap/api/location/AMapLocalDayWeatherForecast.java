/*
 * Stand-in for the AMap location SDK's forecast of one day, as the weather service gave it.
 */
package com.amap.api.location;

public class AMapLocalDayWeatherForecast {
	private final String city;
	private final String dayWeather;
	private final String dayWindPower;
	private final String dayTemp;
	private final String nightTemp;

	AMapLocalDayWeatherForecast(String city, String dayWeather, String dayWindPower, String dayTemp, String nightTemp) {
		this.city = city;
		this.dayWeather = dayWeather;
		this.dayWindPower = dayWindPower;
		this.dayTemp = dayTemp;
		this.nightTemp = nightTemp;
	}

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
