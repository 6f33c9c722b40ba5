/*
 * Application subclass that keeps a static reference to itself for code without a Context. It
 * registers the screen on/off receiver when the process starts. It also keeps the main app's
 * WeatherConfig in memory only.
 */
package com.brinedor.weather.widget;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;

public class App extends Application {

    private static App instance;
    private WeatherConfig weatherConfig;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this line runs, so ConfigChecker and the service depend
        // on onCreate having happened.
        instance = this;
        // 亮屏/灭屏广播只发给动态注册的接收器
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenListenerReceiver(), filter);
    }

    /**
     * @return 最近一次天气请求带来的主天气app设置, 之前为null
     */
    public WeatherConfig getWeatherConfig() {
        return weatherConfig;
    }

    public void setWeatherConfig(WeatherConfig weatherConfig) {
        this.weatherConfig = weatherConfig;
    }
}
