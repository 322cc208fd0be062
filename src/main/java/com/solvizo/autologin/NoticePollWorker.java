/*
 * Background worker that shows a campus announcement as a notification. It proceeds only when the
 * privacy flag is accepted and the remote "announcement" feature is on, then fetches and, if one
 * exists, displays it. Every path returns Result.success(), so the work result never tells whether anything was
 * shown.
 */
package com.solvizo.autologin;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.ui.Announcement;
import app.ui.CampusHelper;
import app.ui.RemoteConfigStore;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.Continuation;

public final class NoticePollWorker extends CoroutineWorker {
    public NoticePollWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(workerParameters, "params");
    }

    @Override // androidx.work.CoroutineWorker
    public final Object doWork(Continuation continuation) {
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        CampusHelper.openServerPrefs(applicationContext);
        // "accepted_v2" in "yzu_privacy" defaults to false, so nothing is fetched until that flag
        // has been saved.
        if (!applicationContext.getSharedPreferences("yzu_privacy", Context.MODE_PRIVATE).getBoolean("accepted_v2", false)) {
            return ListenableWorker.Result.success();
        }
        if (!RemoteConfigStore.isFeatureEnabled("announcement")) {
            return ListenableWorker.Result.success();
        }
        Announcement announcement = CampusHelper.fetchAnnouncement();
        // No announcement ends the run quietly with the same result.
        if (announcement == null) {
            return ListenableWorker.Result.success();
        }
        CampusHelper.showAnnouncementNotification(applicationContext, announcement);
        return ListenableWorker.Result.success();
    }
}
