/*
 * Drives the app's start under Robolectric: installs the main weather app from a properties file
 * if present, registers the widget provider, opens MainActivity, adds a widget, runs started
 * services via run(), then prints and draws the page and widget.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainAppStandIn;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.receiver.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

/**
 * Plays the device's part for the app's start, a stand-in: the main app with the weather of a data
 * file (no file: absent), launcher, home screen, services and looper. Prints what a user would see,
 * draws target/page.png and target/widget.png (README: Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceStart {

    /** Runs the services that the app started and idles the main looper, as the device would. */
    public static void run() throws Exception {
        // Only ten rounds run, unlike a device's ever-running looper, so later work stays pending.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // Unlike a device, each started intent builds a new service instance through
                // onCreate, even if one is running, and gets flags 0 and start id 1 every time;
                // onDestroy is never called.
                Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Service.class), started).create().startCommand(0, 1);
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String path = System.getProperty("weather", "stubs/weather.properties");
        Properties data = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            data.load(in);
            MainAppStandIn.install(app, new WeatherSetModel(new WeatherModel(data.getProperty("city"),
                    data.getProperty("description"), number(data, "icon").intValue(), number(data, "celsius")),
                    new WeatherDailyModel(Collections.singletonList(new WeatherDailyModel.WeatherDailyInfo(
                            number(data, "max"), number(data, "min"))))), new WeatherConfig(number(data, "unit").intValue()));
        } catch (FileNotFoundException e) {
            System.out.println("No " + path + ": the main weather app is not installed.");
        }
        // the app's widget provider, as its manifest entry lists it
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, WidgetProvider.class);
        info.label = app.getPackageManager().getReceiverInfo(info.provider, 0).loadLabel(app.getPackageManager()).toString();
        info.previewImage = R.mipmap.widget_preview;
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        home.addInstalledProvider(info);

        Activity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        int widgetId = home.createWidget(WidgetProvider.class, R.layout.weather_widget);
        run();

        View decor = page.getWindow().getDecorView();
        draw(decor, decor.getWidth(), decor.getHeight(), "target/page.png");
        boolean activated = page.findViewById(R.id.tv_sucess).getVisibility() == View.VISIBLE;
        System.out.println("Page: " + (activated ? text(page.findViewById(R.id.tv_sucess))
                : text(page.findViewById(R.id.tv_down)) + " [" + text(page.findViewById(R.id.bt)) + "]"));
        RecyclerView grid = page.findViewById(R.id.recyclerview);
        for (int i = 0; i < 50 && grid.getChildCount() == 0; i++) {
            run();
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("Grid: " + text(grid.getChildAt(i).findViewById(R.id.tv_name)));
        }
        View widget = home.getViewFor(widgetId);
        draw(widget, 500, 220, "target/widget.png");
        StringBuilder shown = new StringBuilder("Widget:");
        for (int id : new int[] {R.id.tv_city, R.id.tv_des, R.id.tv_max, R.id.tv_min, R.id.loading_error}) {
            View text = widget.findViewById(id);
            shown.append(text.getVisibility() == View.VISIBLE && text(text).length() > 0 ? " [" + text(text) + "]" : "");
        }
        boolean temperature = ((ImageView) widget.findViewById(R.id.iv_temp)).getDrawable() != null;
        System.out.println(shown + (temperature ? ", temperature image set" : ", no temperature image"));
    }

    private static CharSequence text(View view) {
        return ((TextView) view).getText();
    }

    private static Double number(Properties data, String key) {
        return Double.valueOf(data.getProperty(key));
    }

    private static void draw(View view, int width, int height, String file) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
