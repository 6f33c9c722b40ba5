/*
 * Reports whether at least one WidgetProvider instance is placed, by counting that provider's ids
 * in AppWidgetManager; it needs App.onCreate to have run.
 */
package com.brinedor.weather.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import com.brinedor.weather.widget.receiver.WidgetProvider;

/**
 * 检测配置项: 桌面上有本app的小部件时才刷新.
 */
public class ConfigChecker {

    public static boolean isEnabled() {
        App app = App.getInstance();
        return AppWidgetManager.getInstance(app)
                .getAppWidgetIds(new ComponentName(app, WidgetProvider.class)).length > 0;
    }
}
