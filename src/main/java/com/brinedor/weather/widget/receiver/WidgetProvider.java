/*
 * Draws and maintains the home-screen weather widget. Its custom broadcasts do the following:
 * CLICK_REFRESH shows a progress bar for five seconds and triggers a refresh,
 * ACTION_UPDATE_WEATHER carries a WeatherSetModel that updateWidget draws, and INSTALLED_MAINAPP
 * or REMOVE_MAINAPP swap the corner icon and the background tap target. The widget lifecycle
 * callbacks start and stop the periodic refresh in PeriodicRefreshReceiver, and onUpdate draws
 * cached weather. Each drawing method builds a fresh RemoteViews and applies it with
 * partiallyUpdateAppWidget to every instance, so only the views it sets change.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherRepository;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.TextBitmapRenderer;
import com.brinedor.weather.widget.util.AppStateUtils;
import com.brinedor.weather.widget.util.ColorUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 小部件更新广播. 更新DewDrops 小部件的接收器.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Set as soon as updateWidget receives a non-null weather model, even if drawing then stops
     * for lack of config; onUpdate draws cached weather only while this flag is false.
     */
    private boolean weatherShown = false;

    /**
     * Sends a broadcast with the given action.
     */
    public static void sendAction(Context context, String action) {
        // The intent names only an action and no component, so delivery depends on which receivers
        // are registered for that action; MainActivity registers for the two install actions. Send
        // failures are printed, not rethrown.
        try {
            context.sendBroadcast(new Intent(action));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass handles the standard widget actions and dispatches them to onUpdate,
        // onEnabled and onDisabled; the switch adds the custom actions.
        super.onReceive(context, intent);
        switch (intent.getAction()) {
            case "com.brinedor.weather.widget.dewdrops.CLICK_REFRESH":     //刷新小部件
                EventLogger.logEvent("点击刷新按钮");//点击刷新按钮
                showRefreshing(context);
                break;
                //更新天气数据
            case "com.brinedor.weather.widget.dewdrops.ACTION_UPDATE_WEATHER":
                // The id passed as -1 is never read by updateWidget, which redraws every instance.
                WeatherSetModel model = intent.getParcelableExtra("INTENT_KEY_DATA");
                updateWidget(context, -1,model);
                break;
            case "com.brinedor.weather.widget.dewdrops.INSTALLED_MAINAPP": //如果安装主天气app，设置小部件
                showSettingIcon(context);
                bindBackgroundClick(context);
                break;
            case "com.brinedor.weather.widget.dewdrops.REMOVE_MAINAPP": //如果移出主天气app，设置小部件
                showLogo(context);
                bindBackgroundClickSafe(context);
                break;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Each update request re-arms the alarm, and schedulePeriodicRefresh also requests fresh
        // data immediately.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);//定时刷新天气
        if (!weatherShown) { //如果天气未显示
            WeatherRepository repository = WeatherRepository.getInstance(context);
            WeatherSetModel model = repository.getCachedWeather();
            if (model != null) {
                updateWidget(context, 0, model);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        EventLogger.logEvent("添加桌面小部件");//添加天气小部件
        // Placing the first widget starts the periodic refresh, and onDisabled stops it once the
        // last widget is gone.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        EventLogger.logEvent("移除桌面小部件"); //移除天气小部件
        // Stopping the service and cancelling the alarm together ensures no refresh work continues
        // after the last widget is removed.
        WeatherClientService.stop(context);
        PeriodicRefreshReceiver.cancelPeriodicRefresh(context);
        super.onDisabled(context);
    }

    /**
     * 显示刷新中...
     * @param context context
     */
    private void showRefreshing(Context context) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        ComponentName widget = new ComponentName(context, WidgetProvider.class);
        // Hides the refresh icon and shows the progress bar in its place until the timer below
        // swaps them back.
        rv.setViewVisibility(R.id.iv_refresh, View.GONE);
        rv.setViewVisibility(R.id.progressbar, View.VISIBLE);
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
        //5秒后停止刷新
        Timer timer = new Timer();
        // Restores the refresh icon after 5000 ms whether or not the data request has finished;
        // the task cancels its own Timer so that the Timer's thread ends after this single run.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                ComponentName widget = new ComponentName(context, WidgetProvider.class);
                rv.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                rv.setViewVisibility(R.id.progressbar, View.GONE);
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(widget), rv);
            }
        };
        timer.schedule(timerTask, 5000);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Applied immediately, so the progress bar shows right away and the timer task's later
        // update undoes it.
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(widget), rv);
    }

    /**
     * 更新DewdropsWidget. 更新widget中的状态
     * @param context      context
     * @param appWidgetId  widgetId
     * @param setModel     天气模型
     */
    public void updateWidget(Context context, int appWidgetId, WeatherSetModel setModel) {//更新小部件
        // A missing set or weather model returns at once, leaving the widget as it was.
        if (setModel == null) {
            return;
        }
        WeatherModel model = setModel.getWeatherModel();
        if (model == null) {
            return;
        }
        weatherShown = true;
        WeatherConfig config = App.getInstance().getWeatherConfig();
        if (config == null) {
            return;
        }
        ComponentName widget = new ComponentName(context, WidgetProvider.class);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // Shows the weather views and hides the loading-error view, undoing any earlier error
        // state.
        rv.setViewVisibility(R.id.re_backgroud, View.VISIBLE);
        rv.setViewVisibility(R.id.iv_icon, View.VISIBLE);
        rv.setViewVisibility(R.id.loading_error, View.GONE);

        // 设置城市和描述
        String city = model.getCity();
        rv.setTextViewText(R.id.tv_city, city);
        //setting weather text & icon
        String weatherDesText = model.getWeatherDesc();//天气描述
        rv.setTextViewText(R.id.tv_des, weatherDesText);    // set weather desc
        // The current temperature is drawn into a bitmap by TextBitmapRenderer at this pixel size
        // and shown in the iv_temp image view.
        int defaultTempSize = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);
        rv.setImageViewResource(R.id.iv_icon, getWeatherIcon(model.getWeatherIconID())); //获取weather icon

        // Any unit other than 0 uses the Fahrenheit fields. The int cast truncates toward zero, so
        // 23.8 shows as 23° and -3.7 as -3°.
        if (config.getTemperatureUnit() == 0) {     //根据配置设置摄氏度和华氏度, 0表示摄氏度
            Bitmap bitmap = TextBitmapRenderer.render(context,
                    String.format(Locale.ENGLISH, "%d°", (int) model.getCurrentTemp()),
                    ColorUtils.getTextStyle(), defaultTempSize, Color.WHITE);
            rv.setImageViewBitmap(R.id.iv_temp, bitmap);//设置温度图片
        } else {
            Bitmap bitmap = TextBitmapRenderer.render(context,
                    String.format(Locale.ENGLISH, "%d°", (int) model.getCurrentTempFah()),
                    ColorUtils.getTextStyle(), defaultTempSize, Color.WHITE);
            rv.setImageViewBitmap(R.id.iv_temp, bitmap);
        }
        // bind widget click actions
        bindClickActions(context, rv);

        // 今日最高/最低温度
        WeatherDailyModel dailyModel = setModel.getDailyModel();
        if (dailyModel != null && dailyModel.getWeathers() != null) {
            List<WeatherDailyModel.WeatherDailyInfo> list;
            // Only index 0, today's entry, sets the max and min text even though up to six entries
            // are kept; an empty list leaves both texts unchanged.
            if (dailyModel.getWeathers().size() > 6) {
                list = dailyModel.getWeathers().subList(0, 6);
            } else {
                list = dailyModel.getWeathers();
            }
            for (int i = 0; i < list.size(); i++) {
                WeatherDailyModel.WeatherDailyInfo info = list.get(i);
                if (i == 0) {
                    if (config.getTemperatureUnit() == 0) {
                        rv.setTextViewText(R.id.tv_max, String.format(Locale.ENGLISH, "%d°", (int) info.getTempMax()));
                        rv.setTextViewText(R.id.tv_min, String.format(Locale.ENGLISH, "%d°", (int) info.getTempMin()));
                    } else {
                        rv.setTextViewText(R.id.tv_max, String.format(Locale.ENGLISH, "%d°", (int) info.getTempMaxFah()));
                        rv.setTextViewText(R.id.tv_min, String.format(Locale.ENGLISH, "%d°", (int) info.getTempMinFah()));
                    }
                }
            }
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Applies to every instance of this provider, which is why no specific widget id is
        // needed.
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(widget), rv);
    }

    //返回图片ID
    public int getWeatherIcon(int iconID) {
        switch (iconID) {
            case 1:
                return R.mipmap.nt_clear;
            case 2:
                return R.mipmap.fewclouds;
            case 3:
                return R.mipmap.nt_fewclouds;
            case 4:
                return R.mipmap.scatteredclouds;
            case 5:
                return R.mipmap.nt_scatteredclouds;
            case 6:
                return R.mipmap.brokenclouds;
            case 7:
                return R.mipmap.brokenclouds;
            case 8:
                return R.mipmap.fog;
            case 9:
                return R.mipmap.fog;
            case 10:
                return R.mipmap.hazy;
            case 11:
            case 12:
            case 13:
            case 14:
                return R.mipmap.rain;
            case 15:
                return R.mipmap.snow;
            case 16:
                return R.mipmap.tstorms;
            case 17:
            case 18:
                return R.mipmap.snow;
            case 19:
                return R.mipmap.rain;
            case 0:
            default:
                return R.mipmap.clear;
        }
    }

    /**
     * 显示主app图标
     */
    public void showLogo(Context context) {
        RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.weather_widget);
        rv.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo); //设置logo
        try {
            rv.setOnClickPendingIntent(
                    R.id.iv_setting,
                    PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class)
                            .setAction("com.brinedor.weather.widget.dewdrops.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));//点击事件
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName widget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(widget), rv);
    }

    /**
     * 显示用户设置图标
     */
    public void showSettingIcon(Context context) {
        RemoteViews view = new RemoteViews(context.getPackageName(),R.layout.weather_widget);
        view.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);
        view.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class)
                .setAction("com.brinedor.weather.widget.dewdrops.CLICK_SETTING"), PendingIntent.FLAG_UPDATE_CURRENT));
        ComponentName widget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(widget), view);
    }

    /**
     * 安全绑定背景点击事件.
     */
    public void bindBackgroundClickSafe(Context context) {
        RemoteViews view = new RemoteViews(context.getPackageName(),R.layout.weather_widget);
        try {
            view.setOnClickPendingIntent(R.id.re_backgroud, PendingIntent.getService(
                    context, 0,
                    new Intent(context, WeatherClientService.class)
                            .setAction("com.brinedor.weather.widget.dewdrops.CLICK_WIDGET"),
                    PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName widget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(widget), view);
    }


    /**
     * 绑定背景点击事件
     */
    public void bindBackgroundClick(Context context) {
        RemoteViews view = new RemoteViews(context.getPackageName(),R.layout.weather_widget);
        view.setOnClickPendingIntent(R.id.re_backgroud, PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction("com.brinedor.weather.widget.dewdrops.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        ComponentName widget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(widget), view);
    }

    /**
     * Chooses the corner icon and the background handler from the install state and pushes each as
     * its own partial update. The refresh tap is added only to the caller's views, which the
     * caller must apply afterwards.
     */
    private void bindClickActions(Context context, RemoteViews views) {
        if (!AppStateUtils.isMainAppInstalled(context)) {//如果未安装主天气app，显示logo
            showLogo(context);
        } else {//显示设置按钮
            showSettingIcon(context);
        }
        if (!AppStateUtils.isMainAppInstalled(context)) {//如果没有安装主天气app
            bindBackgroundClickSafe(context); //小部件绑定安全点击事件
        } else {
            bindBackgroundClick(context);//小部件绑定背景点击事件
        }
        Intent refresh = new Intent(context, WeatherClientService.class);    //点击刷新
        refresh.setAction("com.brinedor.weather.widget.dewdrops.CLICK_REFRESH");
        // The refresh button sends CLICK_REFRESH to WeatherClientService rather than to this
        // provider's onReceive.
        views.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent.getService(
                context, 0, refresh, PendingIntent.FLAG_UPDATE_CURRENT));

    }
}
