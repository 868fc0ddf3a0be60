/*
 * Draws each home-screen widget of MyWidgetProvider and wires its three tap targets. On a
 * configured widget, the enable and disable buttons send the widget id and a button mode to
 * MyWidgetService. On an unconfigured widget every target, and on any widget the name text, opens
 * MyWidgetConfigureActivity instead.
 */
package app.freezer.helper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import app.packages.PackageWidgetStore;

import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.widget.MyWidgetConfigureActivity;
import com.torvedor.appfreezer.widget.MyWidgetProvider;
import com.torvedor.appfreezer.widget.MyWidgetService;

public abstract class WidgetUtils {

    public static PendingIntent createWidgetPendingIntent(Context context, int appWidgetId, int buttonMode, int requestCode, boolean configured) {
        // Mode 4 is the name text, so tapping the name always opens the configure screen, even
        // once the widget is set up.
        if (configured && buttonMode != 4) {
            Intent intent = new Intent(context, MyWidgetService.class);
            // A unique action makes each intent distinct, so FLAG_UPDATE_CURRENT does not
            // overwrite the widget id in another widget's PendingIntent with the same request
            // code.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra("widget_button_mode", buttonMode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8 on, the service is started as a foreground service, and the
                // platform then requires it to call startForeground soon after it starts.
                return PendingIntent.getForegroundService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            Intent intent = new Intent(context, MyWidgetConfigureActivity.class);
            intent.setAction(Long.toString(System.currentTimeMillis()));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra("widget_button_mode", buttonMode);
            // FLAG_IMMUTABLE keeps the widget id and mode extras from being changed by whoever
            // fires the PendingIntent.
            return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    }

    public static void updateAllWidgets(Context context) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class));
            // Each widget is redrawn separately, and a failure inside one is logged by
            // updateWidget without stopping the rest.
            if (widgetIds != null) {
                int count = widgetIds.length;
                for (int j = 0; j < count; j++)
                    updateWidget(context, appWidgetManager, widgetIds[j]);
            }
        } catch (Exception exception) {
            Log.e("WidgetUtils", "Exception: ", exception);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            PackageWidgetStore widgetStore = PackageWidgetStore.getInstance(context);
            boolean configured = widgetStore.isSetup(appWidgetId);
            if (configured) {
                String title = widgetStore.getTitle(appWidgetId);
                // Titles longer than 12 characters are cut and marked. For example, "Calculator
                // Plus" becomes "Calculator P...".
                if (title.length() > 12)
                    title = title.substring(0, 12) + "...";
                remoteViews.setTextViewText(R.id.widgetName_tv, title);
            }
            // Each request code equals its button mode (1, 2 and 4), so the three PendingIntents
            // of one widget stay separate.
            remoteViews.setOnClickPendingIntent(R.id.widget_enable_iv, createWidgetPendingIntent(context, appWidgetId, 1, 1, configured));
            remoteViews.setOnClickPendingIntent(R.id.widget_disable_iv, createWidgetPendingIntent(context, appWidgetId, 2, 2, configured));
            remoteViews.setOnClickPendingIntent(R.id.widgetName_tv, createWidgetPendingIntent(context, appWidgetId, 4, 4, configured));
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch (Exception exception) {
            Log.e("WidgetUtils", "Exception: ", exception);
        }
    }
}
