/*
 * Holds the last WeatherSetModel from the main weather app in a process-wide singleton, and lists
 * installed widget providers from com.brinedor packages. The cache lives only in memory, so it is
 * null after a fresh start until setCachedWeather runs. loadWidgetList does its scan lazily, again
 * on each subscription to the returned Observable.
 */
package com.brinedor.weather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import com.brinedor.weather.ipc.data.WeatherSetModel;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 天气数据仓库: 缓存主天气app最后给的天气, 读取本公司的桌面小部件.
 */
public class WeatherRepository {

    private static WeatherRepository instance;
    private final Context context;
    private WeatherSetModel cachedWeather;

    private WeatherRepository(Context context) {
        this.context = context;
    }

    public static synchronized WeatherRepository getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A call that resolves to a different application context replaces the instance, which
        // drops the cached weather.
        if (instance == null || instance.context != app) {
            instance = new WeatherRepository(app);
        }
        return instance;
    }

    public WeatherSetModel getCachedWeather() {
        return cachedWeather;
    }

    public void setCachedWeather(WeatherSetModel model) {
        cachedWeather = model;
    }

    public Observable<List<AppWidgetProviderInfo>> loadWidgetList() {
        return Observable.fromCallable(() -> {
            List<AppWidgetProviderInfo> list = new ArrayList<>();
            for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(context).getInstalledProviders()) {
                // A plain prefix test, so any package name that begins with com.brinedor matches.
                if (info.provider.getPackageName().startsWith("com.brinedor")) {
                    list.add(info);
                }
            }
            return list;
        });
    }
}
