package com.ralbeza.mxaudioplayer;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Home-screen widget. Each instance shows the title saved for it by
 * {@link MusicAppWidgetConfigureActivity MusicAppWidgetConfigureActivity}.
 */
public class MusicAppWidget extends AppWidgetProvider
{

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_app_widget);
        views.setTextViewText(R.id.appwidget_text, MusicAppWidgetConfigureActivity.loadTitlePref(context, appWidgetId));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            MusicAppWidgetConfigureActivity.deleteTitlePref(context, appWidgetId);
        }
    }
}
