/*
 * Listens for package install and removal broadcasts and acts only when the affected package is
 * the main weather app. On install, it rebroadcasts INSTALLED_MAINAPP through
 * WidgetProvider.sendAction so that listeners such as WidgetProvider and MainActivity switch to
 * their installed state. If AppStateUtils.isMainAppInstalled agrees, it then launches the app and
 * schedules the periodic weather refresh. On removal, it rebroadcasts REMOVE_MAINAPP so the same
 * listeners return to their logo or download state.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.AppStateUtils;

public class InstallationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent i) {
        // Package broadcasts carry the package name as the scheme-specific part of the data URI;
        // for example, package:com.x yields com.x. Intents without data are dropped.
        if (i != null && i.getData() != null) {
            String action = i.getAction();
            String packageName = i.getData().getSchemeSpecificPart();
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    if ("com.brinedor.temperature.weather".equals(packageName)) {
                        EventLogger.logEvent("激活天气主app");
                        WidgetProvider.sendAction(context, "com.brinedor.weather.widget.dewdrops.INSTALLED_MAINAPP");
                        if (AppStateUtils.isMainAppInstalled(context)) {
                            PackageManager packageManager = context.getPackageManager();
                            try {
                                // The flags let a launch from a receiver context, which has no
                                // task, start a new task and reuse an existing top activity. Any
                                // exception here is caught so that the refresh scheduling below
                                // still runs.
                                Intent intent = packageManager.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(intent);
                            } catch (Exception e) {
                            }
                            PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
                        }
                    }
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    if ("com.brinedor.temperature.weather".equals(packageName)) {
                        EventLogger.logEvent("移除主天气app"); //移除主天气app
                        WidgetProvider.sendAction(context, "com.brinedor.weather.widget.dewdrops.REMOVE_MAINAPP");
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
