package com.torvedor.appfreezer.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.freezer.helper.WidgetUtils;

/**
 * Home-screen widget: an enable button, the widget's name and a freeze button.
 */
public class MyWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            WidgetUtils.updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
