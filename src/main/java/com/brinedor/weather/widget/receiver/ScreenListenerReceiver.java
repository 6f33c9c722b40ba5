/*
 * Throttles weather refreshes that are triggered by the screen turning on. Each screen-on
 * broadcast compares the current time with the timestamp stored under the screen_on preference, so
 * it acts at most once per ten minutes. When it acts, it either reschedules the periodic refresh
 * (main app present) or broadcasts CLICK_REFRESH so that WidgetProvider shows its refreshing
 * state. Screen-off broadcasts change nothing.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppStateUtils;
import com.brinedor.weather.widget.util.PreferenceUtils;

/**
 * 检测屏幕亮屏/关闭频率
 */
public class ScreenListenerReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenListenerReceiver";
    private static final long SCREEN_INTERVAL_MS = 1000 * 60 * 10; // 10分钟

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                onScreenOn(context);
                break;
            case Intent.ACTION_SCREEN_OFF:

                break;
        }
    }

    private void onScreenOn(Context context) {
        // 十分钟刷新一次天气
        long prefScreenOn = PreferenceUtils.getLong(context, "screen_on", 0L);
        long currentMillis = System.currentTimeMillis();
        // With no stored value the default 0 lets the first screen-on pass. For example, stored
        // 1,000,000 and now 1,500,000 gives 500,000 ms, which is under 600,000, so nothing
        // happens. The timestamp is saved before refreshing, so the next attempt waits the full
        // interval either way.
        if (currentMillis - prefScreenOn >= SCREEN_INTERVAL_MS) {
            PreferenceUtils.putLong(context, "screen_on", currentMillis);
            if (AppStateUtils.isMainAppInstalled(context)) {
                PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
            } else {
                WidgetProvider.sendAction(context,
                        "com.brinedor.weather.widget.dewdrops.CLICK_REFRESH");
            }
        }
    }
}
