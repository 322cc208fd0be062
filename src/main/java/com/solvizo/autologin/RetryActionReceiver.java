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
import android.os.Build;

import app.ui.CampusHelper;
import app.ui.RemoteConfig2;
import app.ui.TodoWidgetUpdater;

import g0.j0_2;

import h.q_2;

import i1.h_2;

import java.util.ArrayList;
import java.util.Iterator;

import notification.NotificationHelper;

import v0.d_2;

import w0.i_2;

public final class RetryActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        h_2.e(context, "context");
        h_2.e(intent, "intent");
        if (RemoteConfig2.isFeatureEnabled("telemetry")) {
            CampusHelper.reportDailyUsage(context);
        }
        NotificationHelper helper = new NotificationHelper(context);
        SharedPreferences prefs = (SharedPreferences) helper.prefs;
        // Without the "active" flag, the notification step is skipped but the login check still
        // runs.
        if (prefs.getBoolean("active", false)) {
            Context appContext = (Context) helper.appContext;
            h_2.d(appContext, "appContext");
            boolean canNotify;
            // From API 33 the runtime notification permission must be granted (0 is
            // PERMISSION_GRANTED); below that, or once granted, the check falls through to the
            // q_2.a result.
            if (Build.VERSION.SDK_INT >= 33 && appContext.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                canNotify = false;
            } else {
                Object enabled;
                try {
                    enabled = q_2.a(new h.v_2(appContext).b);
                } catch (Throwable th) {
                    enabled = j0_2.h(th);
                }
                Boolean fallback = Boolean.FALSE;
                // A thrown check comes back as d_2 and is turned into false, so an error
                // suppresses the notification.
                canNotify = (Boolean) (enabled instanceof d_2 ? fallback : enabled);
            }
            if (canNotify) {
                helper.createChannels();
                h.e_2 builder = helper.newBuilder("campus_alerts");
                builder.e = h.e_2.b("\u6b63\u5728\u91cd\u65b0\u8ba4\u8bc1\u2026");
                builder.f_3 = h.e_2.b("\u6b63\u5728\u8054\u7cfb\u6821\u56ed\u7f51\u7f51\u5173\uff0c\u8bf7\u7a0d\u5019");
                builder.d(null);
                builder.c(16);
                builder.c(2);
                builder.c(8);
                builder.h_3 = -1;
                Notification notification = builder.a();
                h_2.d(notification, "build(...)");
                // Posted with the fixed id 77; a failure to post is swallowed so the login check
                // below still runs.
                try {
                    ((h.v_2) helper.notificationManager).a(77, notification);
                } catch (Throwable th) {
                    j0_2.h(th);
                }
            }
        }
        // Runs whatever happened with the notification.
        CampusHelper.forceLoginCheck(context, false);
        ArrayList list = i_2.Z(w0.h_2.N(new Class[]{StatusWidgetProviderLine.class, StatusWidgetProviderSmall.class}), TodoWidgetUpdater.getWidgetProviders());
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Class cls = (Class) it.next();
            Intent intent2 = new Intent(context, (Class<?>) cls);
            intent2.setAction("com.solvizo.autologin.WIDGET_STATUS_CHANGED");
            intent2.setPackage(context.getPackageName());
            try {
                context.sendBroadcast(intent2);
            } catch (Throwable th) {
                j0_2.h(th);
            }
        }
    }
}
