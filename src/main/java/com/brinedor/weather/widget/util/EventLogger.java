/*
 * Writes each event at info level under the tag EventLogger.
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

/**
 * 事件记录. 写入Android日志 (统计服务不在本项目).
 */
public class EventLogger {

    public static void logEvent(String event) {
        Log.i("EventLogger", event);
    }
}
