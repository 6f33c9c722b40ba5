/*
 * Snapshot of current conditions: city, description, an icon id and a Celsius temperature. It is
 * Serializable so it can ride inside WeatherSetModel's Parcel.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;

/**
 * 当前天气. 主天气app交给小部件的当前天气, 温度为摄氏度.
 */
public class WeatherModel implements Serializable {

    private final String city;
    private final String weatherDesc;
    private final int weatherIconID;
    private final double currentTemp;

    public WeatherModel(String city, String weatherDesc, int weatherIconID, double currentTemp) {
        this.city = city;
        this.weatherDesc = weatherDesc;
        this.weatherIconID = weatherIconID;
        this.currentTemp = currentTemp;
    }

    static double toFahrenheit(double celsius) {
        // Double arithmetic, so nothing is truncated: 18.6 gives 167.4 / 5 = 33.48, plus 32 =
        // 65.48. Package-private so WeatherDailyInfo can share it.
        return celsius * 9 / 5 + 32;
    }

    public String getCity() {
        return city;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        return toFahrenheit(currentTemp);
    }
}
