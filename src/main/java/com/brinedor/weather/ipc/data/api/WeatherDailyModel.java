/*
 * Daily forecast list whose entries hold a day's maximum and minimum in Celsius. Fahrenheit
 * getters convert these through WeatherModel.toFahrenheit.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

/**
 * 每日天气, 今天在前.
 */
public class WeatherDailyModel implements Serializable {

    private final List<WeatherDailyInfo> weathers;

    public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
        this.weathers = weathers;
    }

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    public static class WeatherDailyInfo implements Serializable {

        private final double tempMax;
        private final double tempMin;

        public WeatherDailyInfo(double tempMax, double tempMin) {
            this.tempMax = tempMax;
            this.tempMin = tempMin;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        /**
         * Example: tempMax 21 gives 69.8 and tempMin 12 gives 53.6; the widget test expects 69°
         * and 53°.
         */
        public double getTempMaxFah() {
            return WeatherModel.toFahrenheit(tempMax);
        }

        public double getTempMinFah() {
            return WeatherModel.toFahrenheit(tempMin);
        }
    }
}
