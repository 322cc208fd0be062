/*
 * Base for the home-screen widget providers. It keeps a shared refresh request, built around
 * WidgetRefreshWorker, registered under the name "widget-presentation-refresh" while widgets
 * exist. It redraws widgets on update, on resize and on one custom status broadcast. onEnabled and
 * onUpdate register that name and onDisabled cancels it. Every override is final, so subclasses
 * cannot change this lifecycle.
 */
package app.ui;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.solvizo.autologin.WidgetRefreshWorker;

import java.util.concurrent.TimeUnit;

/**
 * 桌面挂件的公共基类。
 *
 * <p>排定周期刷新任务，并在尺寸变化、更新和状态广播时重新生成挂件内容。</p>
 */
public abstract class WidgetProvider extends AppWidgetProvider {
    @Override
    public final void onUpdate(@NonNull Context ctx, @NonNull AppWidgetManager mgr, @NonNull int[] ids) {
        TimeUnit unit = TimeUnit.MINUTES;
        PeriodicWorkRequest refresh = new PeriodicWorkRequest.Builder(WidgetRefreshWorker.class, 15, unit).build();
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork("widget-presentation-refresh", ExistingPeriodicWorkPolicy.KEEP, refresh);
        // Each id is redrawn through the same CampusHelper.updateWidget call with false that a
        // resize uses, and maybeAutoVerify runs once after all ids rather than once per widget.
        for (int id : ids) CampusHelper.updateWidget(ctx, mgr, id, false);
        CampusHelper.maybeAutoVerify(ctx);
    }

    @Override
    public final void onAppWidgetOptionsChanged(@NonNull Context ctx, @NonNull AppWidgetManager mgr,
                                          int widgetId, @NonNull Bundle newOptions) {
        CampusHelper.updateWidget(ctx, mgr, widgetId, false);
    }

    @Override
    public final void onEnabled(@NonNull Context ctx) {
        TimeUnit unit = TimeUnit.MINUTES;
        PeriodicWorkRequest refresh = new PeriodicWorkRequest.Builder(WidgetRefreshWorker.class, 15, unit).build();
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork("widget-presentation-refresh", ExistingPeriodicWorkPolicy.KEEP, refresh);
    }

    @Override
    public final void onDisabled(@NonNull Context ctx) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        // The shared name is cancelled only when CampusHelper.getAllWidgetIds returns an empty
        // array, so any remaining id keeps the refresh registered.
        if (CampusHelper.getAllWidgetIds(ctx, mgr).length == 0) {
            WorkManager.getInstance(ctx).cancelUniqueWork("widget-presentation-refresh");
        }
    }

    @Override
    public final void onReceive(@NonNull Context ctx, @NonNull Intent intent) {
        // super must run first so the standard update, options and enable broadcasts still reach
        // the overrides above; only the custom status action goes on to refresh every widget.
        super.onReceive(ctx, intent);
        if (!"com.solvizo.autologin.WIDGET_STATUS_CHANGED".equals(intent.getAction())) return;
        CampusHelper.refreshAllWidgets(ctx);
    }
}
