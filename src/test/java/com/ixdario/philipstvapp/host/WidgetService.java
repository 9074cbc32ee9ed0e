package com.ixdario.philipstvapp.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part for home-screen widgets, as the system's widget service does it: views a provider hands over
 * for its component reach every widget of that provider (Robolectric's shadow only takes them by widget id).
 * Use with @Config(shadows = WidgetService.class). No app logic here.
 */
@Implements(AppWidgetManager.class)
public class WidgetService extends ShadowAppWidgetManager {

    /**
     * The id overload is the one the shadow keeps; each widget id bound to the provider gets the
     * views, and none are updated when it has no widgets.
     */
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
