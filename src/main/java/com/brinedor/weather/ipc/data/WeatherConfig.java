/*
 * Immutable settings that arrive with the weather; being Serializable, it travels in a Bundle
 * under WeatherClientService.KEY_CONFIG.
 */
package com.brinedor.weather.ipc.data;

import java.io.Serializable;

/**
 * 主天气app的设置.
 */
public class WeatherConfig implements Serializable {

    private final int temperatureUnit;

    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    /**
     * @return 0 表示摄氏度, 其他表示华氏度
     */
    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}
