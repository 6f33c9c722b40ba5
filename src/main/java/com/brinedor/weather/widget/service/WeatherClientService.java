/*
 * Started service that maps action strings to work. It fetches weather from the main app's
 * provider, forwards alarm and refresh actions, and opens an app on widget taps. Fetched data goes
 * into App (config) and WeatherRepository (model), then out in an ACTION_UPDATE_WEATHER broadcast.
 * Every start returns START_NOT_STICKY, so the system does not recreate the service after killing
 * it.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.brinedor.weather.WeatherRepository;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.AppStateUtils;

/**
 * 向主天气app请求天气, 处理小部件的点击.
 */
public class WeatherClientService extends Service {

    // 主天气app导出的provider
    public static final String MAIN_APP_AUTHORITY = "com.brinedor.temperature.weather.widgetdata";
    /**
     * Method name for ContentResolver.call; the provider answers only this exact string.
     */
    public static final String METHOD_GET_WEATHER = "getWeather";
    /**
     * Keys shared with the main app: KEY_DATA holds a WeatherSetModel, KEY_CONFIG a WeatherConfig.
     */
    public static final String KEY_DATA = "INTENT_KEY_DATA";
    public static final String KEY_CONFIG = "INTENT_KEY_CONFIG";

    public static void startWithAction(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start may carry no intent or no action; both return without doing any work.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case "com.brinedor.weather.widget.dewdropsservice.REQUEST_WEATHER_DAT":
                requestWeather();
                break;
            case PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION:
                // An explicit class means only PeriodicRefreshReceiver gets the alarm action.
                sendBroadcast(new Intent(this, PeriodicRefreshReceiver.class).setAction(action));
                break;
            case "com.brinedor.weather.widget.dewdrops.CLICK_REFRESH":
                WidgetProvider.sendAction(this, action);
                break;
            case "com.brinedor.weather.widget.dewdrops.CLICK_WIDGET":    //未安装主app时打开本app
                openMainApp(new Intent(this, MainActivity.class));
                break;
            case "com.brinedor.weather.widget.dewdrops.CLICK_SETTING":
                // With no main app installed and a null fallback, nothing is started.
                openMainApp(null);
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    private void requestWeather() {
        Bundle result;
        try {
            // call throws IllegalArgumentException when no provider has this authority, and may
            // also return null; both paths end in the null check below.
            result = getContentResolver().call(Uri.parse("content://" + MAIN_APP_AUTHORITY),
                    METHOD_GET_WEATHER, null, null);
        } catch (Exception e) {     // 主天气app未安装
            result = null;
        }
        if (result == null) {
            return;
        }
        // The Bundle was filled in another process; without this class loader, unparcelling
        // WeatherSetModel can fail to find its classes.
        result.setClassLoader(getClassLoader());
        WeatherSetModel model = result.getParcelable(KEY_DATA);
        if (model == null) {
            return;
        }
        // Stored only after a usable model has arrived; a Bundle without KEY_CONFIG sets the
        // config to null.
        App.getInstance().setWeatherConfig((WeatherConfig) result.getSerializable(KEY_CONFIG));
        WeatherRepository.getInstance(this).setCachedWeather(model);
        // The cache already holds the new model by the time this broadcast goes out.
        sendBroadcast(new Intent("com.brinedor.weather.widget.dewdrops.ACTION_UPDATE_WEATHER")
                .putExtra(KEY_DATA, model));
    }

    private void openMainApp(Intent fallback) {
        // Null when the main app is missing or has no launcher activity. NEW_TASK is required
        // because a Service has no task of its own.
        Intent intent = getPackageManager().getLaunchIntentForPackage(AppStateUtils.MAIN_APP_PACKAGE);
        if (intent == null) {
            intent = fallback;
        }
        if (intent != null) {
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
