/*
 * Drives the periodic weather refresh. schedulePeriodicRefresh requests weather data from
 * WeatherClientService at once and then arms an inexact repeating alarm. cancelPeriodicRefresh
 * removes that alarm, and onReceive turns a PERIODIC_ALARM_ACTION broadcast into the same data
 * request. Both static methods build equal PendingIntents (request code 0, the
 * WeatherClientService component and PERIODIC_ALARM_ACTION), so the alarm manager treats them as
 * one alarm. ConfigChecker.isEnabled gates scheduling and receipt, and receipt is also gated by
 * AppStateUtils.isRefreshAllowed.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.AppStateUtils;
import com.brinedor.weather.widget.ConfigChecker;
import com.brinedor.weather.widget.service.WeatherClientService;

/**
 * 定期刷新以及定时器接收器.
 */
public class PeriodicRefreshReceiver extends BroadcastReceiver {

    /**
     * HOUR_MS works out to 3,600,000, so the HOUR_MS / 2 used by schedulePeriodicRefresh is
     * 1,800,000 ms.
     */
    public static final int SECOND_MS = 1000;                       // 秒
    public static final int MINUTE_MS = SECOND_MS * 60;             // 分钟
    public static final int HOUR_MS = MINUTE_MS * 60;               // 时钟
    public static final long LARGE_INTERVAL_MS = 1000000L;          // 大时间

    // Action of the periodic refresh alarm.
    public static final String PERIODIC_ALARM_ACTION =
            "com.brinedor.weather.widget.dewdrops.receiver.action.widget.PERIODIC_ALARM";  //定时警报

    public PeriodicRefreshReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The config check and the refresh-allowed check both run before the intent is examined;
        // if either fails, the broadcast does nothing.
        if (!ConfigChecker.isEnabled() || !AppStateUtils.isRefreshAllowed(context)) {      //检测配置项
            return;
        }
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case PERIODIC_ALARM_ACTION:     // 定期警报
                WeatherClientService.startWithAction(context, "com.brinedor.weather.widget.dewdropsservice.REQUEST_WEATHER_DAT");  //请求天气数据
                break;
            default:
                break;
        }
    }

    /**
     * 定时刷新
     */
    public static void schedulePeriodicRefresh(Context context) {
        if (!ConfigChecker.isEnabled()) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context     //获取闹钟服务
                .getSystemService(Context.ALARM_SERVICE);
        WeatherClientService.startWithAction(context, "com.brinedor.weather.widget.dewdropsservice.REQUEST_WEATHER_DAT");   //开启天气服务
        // The alarm delivers PERIODIC_ALARM_ACTION straight to WeatherClientService.
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and updates only its
        // extras.
        PendingIntent service = PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancelling first removes any alarm from an earlier call, so the many callers of this
        // method never stack alarms. ELAPSED_REALTIME_WAKEUP counts time during sleep and wakes
        // the device when the alarm fires.
        alarmManager.cancel(service);       //取消以前定时服务
        //定时重复设置闹钟：30分钟
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + HOUR_MS / 2,
                HOUR_MS / 2, service);
    }

    /**
     * 取消定时刷新
     */
    public static void cancelPeriodicRefresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces the existing PendingIntent. AlarmManager.cancel matches
        // alarms by intent equality, so it still removes the alarm set by schedulePeriodicRefresh.
        PendingIntent service = PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION), PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(service);
    }
}
