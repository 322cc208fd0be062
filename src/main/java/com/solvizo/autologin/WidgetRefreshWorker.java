/*
 * WorkManager job that redraws all widgets with false and then runs the automatic verification
 * check.
 */
package com.solvizo.autologin;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import androidx.work.ListenableWorker;

import app.ui.CampusHelper;

import kotlin.coroutines.Continuation;

/**
 * 后台刷新桌面小组件，并尝试自动认证。
 */
public final class WidgetRefreshWorker extends CoroutineWorker {
    public WidgetRefreshWorker(Context context,
                               WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Object doWork(Continuation continuation) {
        Context app = getApplicationContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        CampusHelper.updateAllWidgets(app, manager, false);
        CampusHelper.maybeAutoVerify(app);
        return ListenableWorker.Result.success();
    }
}
