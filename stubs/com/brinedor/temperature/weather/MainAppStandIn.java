/*
 * install() fills this provider's answer once; call() returns it only for the get-weather method
 * and null for any other.
 */
package com.brinedor.temperature.weather;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.AppStateUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the main weather app, another program: install() makes it present on the Robolectric
 * device (else it is absent), with a launchable activity and this provider, which answers the widget
 * service with the weather and settings it was handed, through a Parcel as between two processes.
 */
public class MainAppStandIn extends ContentProvider {

    private final Bundle answer = new Bundle();

    public static void install(Context context, WeatherSetModel weather, WeatherConfig config) {
        PackageInfo info = new PackageInfo();
        info.packageName = AppStateUtils.MAIN_APP_PACKAGE;
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.installPackage(info);
        ComponentName launcher = new ComponentName(info.packageName, info.packageName + ".MainActivity");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        MainAppStandIn provider = Robolectric.setupContentProvider(MainAppStandIn.class,
                WeatherClientService.MAIN_APP_AUTHORITY);
        provider.answer.putParcelable(WeatherClientService.KEY_DATA, weather);
        provider.answer.putSerializable(WeatherClientService.KEY_CONFIG, config);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!WeatherClientService.METHOD_GET_WEATHER.equals(method)) {
            return null;
        }
        // The Parcel round trip gives each caller a new Bundle, so changing it leaves the stored
        // answer as it was.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(answer);
        parcel.setDataPosition(0);
        Bundle copy = parcel.readBundle();
        parcel.recycle();
        return copy;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
