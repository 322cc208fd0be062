/*
 * Receiver for a retry action: it may post an in-progress notification, then always forces a login
 * check and broadcasts a status change to every widget provider. The notification appears only
 * when the helper's "active" preference is true and notifications are allowed. The closing
 * broadcast loop matches the one in the tile service's onClick.
 */
package com.solvizo.autologin;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.ui.CampusHelper;
import app.ui.RemoteConfigStore;
import app.ui.TodoWidgetUpdater;

import kotlin.Result;
import kotlin.ResultKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

import notification.NotificationHelper;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class RetryActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        CampusHelper.openServerPrefs(context);
        if (RemoteConfigStore.isFeatureEnabled("telemetry")) {
            CampusHelper.reportDailyUsage(context);
        }
        NotificationHelper helper = new NotificationHelper(context);
        SharedPreferences prefs = helper.prefs;
        // Without the "active" flag, the notification step is skipped but the login check still
        // runs.
        if (prefs.getBoolean("active", false)) {
            Context appContext = helper.appContext;
            Intrinsics.checkNotNullExpressionValue(appContext, "appContext");
            boolean canNotify;
            // From API 33 the runtime notification permission must be granted; below that, or
            // once granted, the check falls through to the areNotificationsEnabled() result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && appContext.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                canNotify = false;
            } else {
                Object enabled;
                try {
                    enabled = NotificationManagerCompat.from(appContext).areNotificationsEnabled();
                } catch (Throwable e) {
                    enabled = ResultKt.createFailure(e);
                }
                // A thrown check comes back as a Result.Failure and is turned into false, so an error
                // suppresses the notification.
                canNotify = (Boolean) (enabled instanceof Result.Failure ? Boolean.FALSE : enabled);
            }
            if (canNotify) {
                helper.createChannels();
                NotificationCompat.Builder builder = helper.newBuilder("campus_alerts");
                builder.setContentTitle("\u6b63\u5728\u91cd\u65b0\u8ba4\u8bc1\u2026");
                builder.setContentText("\u6b63\u5728\u8054\u7cfb\u6821\u56ed\u7f51\u7f51\u5173\uff0c\u8bf7\u7a0d\u5019");
                builder.setStyle(null);
                builder.setAutoCancel(true);
                builder.setOngoing(true);
                builder.setOnlyAlertOnce(true);
                builder.setPriority(NotificationCompat.PRIORITY_LOW);
                Notification notification = builder.build();
                Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
                // Posted with the fixed id 77; a failure to post is swallowed so the login check
                // below still runs.
                try {
                    helper.notificationManager.notify(77, notification);
                } catch (Throwable ignored) {
                }
            }
        }
        // Runs whatever happened with the notification.
        CampusHelper.forceLoginCheck(context, false);
        List providers = CollectionsKt.plus(ArraysKt.asList(new Class[]{StatusWidgetProviderLine.class, StatusWidgetProviderSmall.class}), TodoWidgetUpdater.getWidgetProviders());
        Iterator it = providers.iterator();
        while (it.hasNext()) {
            Class provider = (Class) it.next();
            Intent statusIntent = new Intent(context, provider);
            statusIntent.setAction("com.solvizo.autologin.WIDGET_STATUS_CHANGED");
            statusIntent.setPackage(context.getPackageName());
            try {
                context.sendBroadcast(statusIntent);
            } catch (Throwable ignored) {
            }
        }
    }
}
