/*
 * Robolectric tests that drive the widget app end to end: launcher page, how-to page, widget
 * placement, weather requests, refresh triggers and main-app installs. The main weather app exists
 * only after mainApp() installs its package, launcher activity and provider with the given
 * weather; otherwise its absence is the case under test. Steps that start work are followed by
 * DeviceStart.run() before widget views, broadcasts or started activities are read from the
 * shadows.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainAppStandIn;
import com.brinedor.weather.WeatherRepository;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.activity.WidgetActivity;
import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;

import device.DeviceStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

/** One test a job of the app, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Must equal AppStateUtils.MAIN_APP_PACKAGE; used to check launched activities and package
     * broadcasts.
     */
    private static final String MAIN_APP = "com.brinedor.temperature.weather";
    /**
     * Shared prefix of the app's own action strings; tests append names such as REMOVE_MAINAPP.
     */
    private static final String ACTIONS = "com.brinedor.weather.widget.dewdrops.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadows read state back: device records started activities, services and broadcasts, home
     * holds placed widgets and their views, and alarms holds scheduled alarms.
     */
    private final ShadowApplication device = shadowOf(app);
    private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private void mainApp(String city, int unit) {
        // Current weather is 18.6 °C with icon 2, plus one day of 21 and 12. Tests expect 21° and
        // 12° with unit 0, and 69° and 53° with unit 1.
        MainAppStandIn.install(app, new WeatherSetModel(new WeatherModel(city, "Few clouds", 2, 18.6),
                new WeatherDailyModel(Collections.singletonList(new WeatherDailyModel.WeatherDailyInfo(21, 12)))),
                new WeatherConfig(unit));
    }

    private void cacheWeather() {
        // Fills the in-memory caches directly without installing the main app, so a widget has
        // weather to show while the main app is absent; the daily part is null.
        App.getInstance().setWeatherConfig(new WeatherConfig(0));
        WeatherRepository.getInstance(app).setCachedWeather(new WeatherSetModel(
                new WeatherModel("Cached", "Rain", 12, 9), null));
    }

    private Activity openPage() throws Exception {
        // setup() takes the activity through create, start and resume before any checks.
        Activity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceStart.run();
        return page;
    }

    private int place() throws Exception {
        // Places one widget of this app's provider with the weather_widget layout and returns its
        // id for later view lookups.
        int id = home.createWidget(WidgetProvider.class, R.layout.weather_widget);
        DeviceStart.run();
        return id;
    }

    private void run(Intent broadcast) throws Exception {
        app.sendBroadcast(broadcast);
        DeviceStart.run();
    }

    /** Sent to the receiver, as Android does: Robolectric drops its filter's data scheme. */
    private Intent packageIntent(String action) {
        return new Intent(action, Uri.parse("package:" + MAIN_APP)).setClass(app, InstallationReceiver.class);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private View shown(int widget, int id) {
        return home.getViewFor(widget).findViewById(id);
    }

    private String text(int widget, int id) {
        return text(home.getViewFor(widget), id);
    }

    private int image(int widget, int id) {
        // Compares images by the resource id Robolectric records for the drawable, because
        // drawables are not equal by value.
        return shadowOf(((ImageView) shown(widget, id)).getDrawable()).getCreatedFromResId();
    }

    private String tap(int widget, int id) throws Exception {
        shown(widget, id).performClick();
        DeviceStart.run();
        // Returns the class name of the activity the click started; throws NullPointerException if
        // none was started.
        return device.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherPageShowsMakersWidgetsAndDownloadPrompt() throws Exception {
        // Three providers, two in com.brinedor packages; org.other must be filtered out by the
        // prefix test.
        for (String name : new String[] {"com.brinedor.clock", "org.other", "com.brinedor.weather.widget"}) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(name, name + ".Widget");
            info.label = name;
            home.addInstalledProvider(info);
        }
        Activity page = openPage();
        RecyclerView grid = page.findViewById(R.id.recyclerview);
        // The list may fill only after several rounds, so this retries up to 50 times and stops
        // once two rows exist.
        for (int i = 0; i < 50 && grid.getChildCount() < 2; i++) {
            DeviceStart.run();
        }
        assertEquals(2, grid.getChildCount());
        // Rows keep the order of getInstalledProviders, so the package added last is the second
        // row.
        assertEquals("com.brinedor.weather.widget", text(grid.getChildAt(1), R.id.tv_name));
        assertEquals(View.VISIBLE, page.findViewById(R.id.bt).getVisibility());
        View image = page.findViewById(R.id.img_widget);
        // Height must keep the 680 by 510 ratio in integer math: a width of 680 gives 510, and 340
        // gives 255.
        assertEquals(image.getWidth() * 510 / 680, image.getHeight());
    }

    @Test
    public void statusFollowsMainApp() throws Exception {
        mainApp("Lisbon", 0);
        Activity page = openPage();
        assertEquals("The weather app is installed: the widget is activated.",
                ((TextView) page.findViewById(R.id.tv_sucess)).getText().toString());
        // These two actions report main-app removal and installation; the page is expected to
        // switch between the download prompt and the status text.
        run(new Intent(ACTIONS + "REMOVE_MAINAPP"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_down).getVisibility());
        run(new Intent(ACTIONS + "INSTALLED_MAINAPP"));
        assertEquals(View.GONE, page.findViewById(R.id.bt).getVisibility());
    }

    @Test
    public void downloadButtonOpensStorePage() throws Exception {
        openPage().findViewById(R.id.bt).performClick();
        Intent intent = device.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link must name the main package in its id query parameter.
        assertEquals(MAIN_APP, intent.getData().getQueryParameter("id"));
    }

    @Test
    public void addWidgetLinkOpensHowToPage() throws Exception {
        Activity page = openPage();
        page.findViewById(R.id.tv_add).performClick();
        // Opening the how-to page must use R.anim.anim as the enter transition.
        assertEquals(R.anim.anim, shadowOf(page).getPendingTransitionEnterAnimationResourceId());
        Intent intent = device.getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), intent.getComponent().getClassName());
        Activity howTo = Robolectric.buildActivity(WidgetActivity.class, intent).setup().get();
        View steps = ((ViewGroup) howTo.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(howTo.getString(R.string.add_widget_steps), ((TextView) steps).getText().toString());
    }

    @Test
    public void placingWidgetSetsAlarmRequestsWeatherAndShowsCache() {
        cacheWeather();
        // No DeviceStart.run() here: the cached city, the half-hour alarm and the service start
        // are all expected right after placement.
        int id = home.createWidget(WidgetProvider.class, R.layout.weather_widget);
        assertEquals("Cached", text(home.getViewFor(id), R.id.tv_city));
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarms.getNextScheduledAlarm().getIntervalMs());
        assertEquals(WeatherClientService.class.getName(), device.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void weatherRequestCachesConfigAndBroadcastsOnlyWithMainApp() throws Exception {
        String request = "com.brinedor.weather.widget.dewdropsservice.REQUEST_WEATHER_DAT";
        WeatherClientService.startWithAction(app, request);
        DeviceStart.run();
        // Without the main app the provider call fails, so nothing is cached and no broadcast is
        // sent.
        assertEquals(0, device.getBroadcastIntents().size());
        mainApp("Lisbon", 1);
        WeatherClientService.startWithAction(app, request);
        DeviceStart.run();
        // Unit 1 from the main app reaching App shows that the config travels with the weather.
        assertEquals(1, App.getInstance().getWeatherConfig().getTemperatureUnit());
        assertEquals("Lisbon", WeatherRepository.getInstance(app).getCachedWeather().getWeatherModel().getCity());
        Intent sent = device.getBroadcastIntents().get(0);
        assertEquals(ACTIONS + "ACTION_UPDATE_WEATHER", sent.getAction());
    }

    @Test
    public void placedWidgetShowsMainAppWeatherAndSettingsOpenIt() throws Exception {
        mainApp("Lisbon", 0);
        int widget = place();
        // Temperatures appear as whole degrees with a degree sign, so 21.0 shows as 21°.
        assertEquals("Lisbon Few clouds 21° 12°", text(widget, R.id.tv_city) + " " + text(widget, R.id.tv_des)
                + " " + text(widget, R.id.tv_max) + " " + text(widget, R.id.tv_min));
        assertEquals(R.mipmap.fewclouds, image(widget, R.id.iv_icon));
        assertEquals(View.GONE, shown(widget, R.id.loading_error).getVisibility());
        assertEquals(MAIN_APP + ".MainActivity", tap(widget, R.id.iv_setting));
    }

    @Test
    public void refreshButtonShowsSpinnerAndNewWeather() throws Exception {
        mainApp("Lisbon", 0);
        int widget = place();
        // A changed answer makes a fresh fetch visible as the city moving from Lisbon to Oslo.
        mainApp("Oslo", 0);
        shown(widget, R.id.iv_refresh).performClick();
        DeviceStart.run();
        // The spinner is expected to still be visible after the tap has been processed.
        assertEquals(View.VISIBLE, shown(widget, R.id.progressbar).getVisibility());
        assertEquals("Oslo", text(widget, R.id.tv_city));
    }

    @Test
    public void tappingWidgetOpensMainAppElseThisApp() throws Exception {
        cacheWeather();
        int widget = place();
        // Without the main app, a background tap opens this app's MainActivity; once the main app
        // is installed, its launcher activity opens instead.
        assertEquals(MainActivity.class.getName(), tap(widget, R.id.re_backgroud));
        mainApp("Lisbon", 0);
        assertEquals(MAIN_APP + ".MainActivity", tap(widget, R.id.re_backgroud));
    }

    @Test
    public void installingAndRemovingMainAppSwitchWidgetIcon() throws Exception {
        int widget = place();
        mainApp("Lisbon", 0);
        // The add broadcast is expected to launch the main app, switch the settings icon and pull
        // fresh weather.
        run(packageIntent(Intent.ACTION_PACKAGE_ADDED));
        assertEquals(MAIN_APP + ".MainActivity", device.getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.mipmap.icon_settings, image(widget, R.id.iv_setting));
        assertEquals("Lisbon", text(widget, R.id.tv_city));
        run(packageIntent(Intent.ACTION_PACKAGE_REMOVED));
        assertEquals(R.mipmap.weather_logo, image(widget, R.id.iv_setting));
    }

    @Test
    public void refreshAlarmRequestsNewWeatherOnlyWithNetwork() throws Exception {
        mainApp("Lisbon", 0);
        int widget = place();
        mainApp("Oslo", 0);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network the first alarm must leave Lisbon shown; the saved network info
        // is restored for the second alarm.
        shadowOf(network).setActiveNetworkInfo(null);
        // Fires the scheduled alarm's PendingIntent directly instead of advancing the clock.
        PendingIntent alarm = alarms.peekNextScheduledAlarm().operation;
        alarm.send();
        DeviceStart.run();
        assertEquals("Lisbon", text(widget, R.id.tv_city));
        shadowOf(network).setActiveNetworkInfo(connected);
        alarm.send();
        DeviceStart.run();
        assertEquals("Oslo", text(widget, R.id.tv_city));
    }

    @Test
    public void screenOnRefreshesAtMostEveryTenMinutes() throws Exception {
        mainApp("Lisbon", 0);
        int widget = place();
        mainApp("Oslo", 0);
        run(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("Oslo", text(widget, R.id.tv_city));
        mainApp("Paris", 0);
        // A second screen-on right after the first falls inside the ten-minute window, so Paris
        // must not replace Oslo.
        run(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("Oslo", text(widget, R.id.tv_city));
    }

    @Test
    public void screenOnWithoutMainAppShowsSpinner() throws Exception {
        cacheWeather();
        int widget = place();
        run(new Intent(Intent.ACTION_SCREEN_ON));
        // Without the main app, the spinner is expected to stay visible and the cached city to
        // remain.
        assertEquals(View.VISIBLE, shown(widget, R.id.progressbar).getVisibility());
        assertEquals("Cached", text(widget, R.id.tv_city));
    }

    @Test
    public void removingWidgetStopsServiceAndCancelsAlarm() throws Exception {
        place();
        // Android sends ACTION_APPWIDGET_DISABLED when the last instance of a provider is removed.
        run(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, WidgetProvider.class)));
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(WeatherClientService.class.getName(), device.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void noRefreshAlarmWithoutPlacedWidget() {
        // With no widget placed, scheduling is expected to set no alarm and start no service.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(app);
        assertNull(alarms.getNextScheduledAlarm());
        assertNull(device.getNextStartedService());
    }

    @Test
    public void fahrenheitShownWhenMainAppSaysSo() throws Exception {
        mainApp("Lisbon", 1);
        int widget = place();
        // 21 °C is 69.8 °F and 12 °C is 53.6 °F; the expected 69° and 53° show that the fraction
        // is dropped, not rounded.
        assertEquals("69° 53°", text(widget, R.id.tv_max) + " " + text(widget, R.id.tv_min));
    }
}
