package com.solvizo.autologin;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.ui.TodoWidgetUpdater;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;

import androidx.work.WorkManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class CombinedWidgetProvider extends AppWidgetProvider {

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(newOptions, "newOptions");
        // A size or option change redraws just that widget.
        TodoWidgetUpdater.updateWidget(context, appWidgetManager, appWidgetId, false);
    }

    @Override
    public final void onEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Built with WidgetRefreshWorker every 15 minutes, then enqueued under the same unique name and
        // policy that onUpdate uses, so both paths target one named job.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(WidgetRefreshWorker.class, 15, TimeUnit.MINUTES).build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("widget-presentation-refresh", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // The base class first dispatches the standard widget actions to onUpdate and the other
        // callbacks; the custom action is handled afterward.
        super.onReceive(context, intent);
        if (Intrinsics.areEqual(intent.getAction(), "com.solvizo.autologin.WIDGET_STATUS_CHANGED")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            Iterator<Class> it = TodoWidgetUpdater.getWidgetProviders().iterator();
            while (it.hasNext()) {
                // A provider class with no placed widgets yields an empty array, so nothing is
                // drawn for it.
                int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, it.next()));
                Intrinsics.checkNotNullExpressionValue(ids, "getAppWidgetIds(...)");
                for (int id : ids) {
                    TodoWidgetUpdater.updateWidget(context, appWidgetManager, id, false);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(WidgetRefreshWorker.class, 15, TimeUnit.MINUTES).build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("widget-presentation-refresh", ExistingPeriodicWorkPolicy.KEEP, request);
        // Every listed widget is redrawn right after the refresh job is enqueued.
        for (int id : appWidgetIds) {
            TodoWidgetUpdater.updateWidget(context, appWidgetManager, id, false);
        }
    }
}
