package com.solvizo.autologin;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.ui.TodoWidgetUpdater;

import g0.a0_2;
import g0.g0_2;

import h0.v_2;

import i1.h_2;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CombinedWidgetProvider extends AppWidgetProvider {

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        h_2.e(context, "context");
        h_2.e(appWidgetManager, "appWidgetManager");
        h_2.e(newOptions, "newOptions");
        // A size or option change redraws just that widget.
        TodoWidgetUpdater.updateWidget(context, appWidgetManager, appWidgetId, false);
    }

    @Override
    public final void onEnabled(Context context) {
        h_2.e(context, "context");
        TimeUnit timeUnit = TimeUnit.MINUTES;
        // Built with WidgetRefreshWorker and 1, then enqueued under the same unique name and
        // policy that onUpdate uses, so both paths target one named job.
        g0_2 request = (g0_2) new a0_2(WidgetRefreshWorker.class, 1).b();
        v_2.E(context).D("widget-presentation-refresh", 2, request);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        h_2.e(context, "context");
        h_2.e(intent, "intent");
        // The base class first dispatches the standard widget actions to onUpdate and the other
        // callbacks; the custom action is handled afterward.
        super.onReceive(context, intent);
        if (h_2.a(intent.getAction(), "com.solvizo.autologin.WIDGET_STATUS_CHANGED")) {
            List providers = TodoWidgetUpdater.widgetProviders;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            Iterator<Class> it = ((List<Class>) TodoWidgetUpdater.getWidgetProviders()).iterator();
            while (it.hasNext()) {
                // A provider class with no placed widgets yields an empty array, so nothing is
                // drawn for it.
                int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, it.next()));
                h_2.d(ids, "getAppWidgetIds(...)");
                for (int id : ids) {
                    TodoWidgetUpdater.updateWidget(context, appWidgetManager, id, false);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        h_2.e(context, "context");
        h_2.e(appWidgetManager, "appWidgetManager");
        h_2.e(appWidgetIds, "appWidgetIds");
        TimeUnit timeUnit = TimeUnit.MINUTES;
        g0_2 request = (g0_2) new a0_2(WidgetRefreshWorker.class, 1).b();
        v_2.E(context).D("widget-presentation-refresh", 2, request);
        // Every listed widget is redrawn right after the refresh job is enqueued.
        for (int id : appWidgetIds) {
            TodoWidgetUpdater.updateWidget(context, appWidgetManager, id, false);
        }
    }
}
