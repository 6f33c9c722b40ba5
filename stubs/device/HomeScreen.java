package device;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the device's widget service (robolectric.properties): as on Android, an update to a
 * provider reaches its widgets, a full one replaces their views and a partial one is laid over them.
 */
@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        setAlwaysRecreateViewsDuringUpdate(true);
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
        for (int id : ids) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }
}
