/*
 * Background worker that shows a campus announcement as a notification. It proceeds only when the
 * privacy flag is accepted and the remote "announcement" feature is on, then fetches and, if one
 * exists, displays it. Every path returns w_2, so the work result never tells whether anything was
 * shown.
 */
package com.solvizo.autologin;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import app.ui.Announcement;
import app.ui.CampusHelper;
import app.ui.RemoteConfig2;

import g0.w_2;

import i1.h_2;

import z0.d_2;

public final class NoticePollWorker extends CoroutineWorker {
    public NoticePollWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        h_2.e(context, "context");
        h_2.e(workerParameters, "params");
    }

    @Override // androidx.work.CoroutineWorker
    public final Object c(d_2 continuation) {
        Context applicationContext = this.a_3;
        h_2.d(applicationContext, "getApplicationContext(...)");
        // "accepted_v2" in "yzu_privacy" defaults to false, so nothing is fetched until that flag
        // has been saved.
        if (!applicationContext.getSharedPreferences("yzu_privacy", 0).getBoolean("accepted_v2", false)) {
            return new w_2();
        }
        if (!RemoteConfig2.isFeatureEnabled("announcement")) {
            return new w_2();
        }
        Announcement announcement = CampusHelper.fetchAnnouncement();
        // No announcement ends the run quietly with the same result.
        if (announcement == null) {
            return new w_2();
        }
        CampusHelper.showAnnouncementNotification(applicationContext, announcement);
        return new w_2();
    }
}
