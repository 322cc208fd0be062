/*
 * Drives a Quick Settings tile for campus-network login. onClick forces a login check, tells every
 * widget provider that the status changed and marks the tile as checking. onStartListening
 * rebuilds state and subtitle from the last message and time saved in the "status" preferences
 * plus whether an account is stored. Both methods load the account the same way and treat a Result.Failure
 * result, which is what a failed load produces, as no account.
 */
package com.solvizo.autologin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import app.ui.AuthMessageClassifier;
import app.ui.CampusHelper;
import app.ui.LocalStore;
import app.ui.RemoteConfigStore;
import app.ui.TodoWidgetUpdater;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class CampusTileService extends TileService {
    @Override
    public final void onClick() {
        String subtitle;
        Object account;
        super.onClick();
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNull(applicationContext);
        CampusHelper.openServerPrefs(applicationContext);
        // Daily usage is reported only when the remote "telemetry" feature is on, whereas the
        // "login" feature usage is always reported.
        if (RemoteConfigStore.isFeatureEnabled("telemetry")) {
            CampusHelper.reportDailyUsage(applicationContext);
        }
        CampusHelper.reportFeatureUsage(applicationContext, "login");
        CampusHelper.forceLoginCheck(applicationContext, false);
        List providers = CollectionsKt.plus(ArraysKt.asList(new Class[]{StatusWidgetProviderLine.class, StatusWidgetProviderSmall.class}), TodoWidgetUpdater.getWidgetProviders());
        Iterator it = providers.iterator();
        while (it.hasNext()) {
            Class provider = (Class) it.next();
            Intent intent = new Intent(applicationContext, provider);
            intent.setAction("com.solvizo.autologin.WIDGET_STATUS_CHANGED");
            // Restricts the broadcast to this app's own receivers.
            intent.setPackage(applicationContext.getPackageName());
            try {
                applicationContext.sendBroadcast(intent);
            } catch (Throwable ignored) {
            }
        }
        try {
            account = new LocalStore(applicationContext, 1).loadAccount();
        } catch (Throwable e) {
            account = ResultKt.createFailure(e);
        }
        // A failed load becomes a Result.Failure through createFailure; that and null both count as no account.
        boolean hasAccount = (account instanceof Result.Failure ? null : account) != null;
        // The tile can be null, in which case only the side effects above take place.
        Tile qsTile = getQsTile();
        if (qsTile != null) {
            // State 2 (active) while a login check runs with an account; state 1 (inactive) when
            // none is saved.
            qsTile.setState(hasAccount ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            if (hasAccount) {
                subtitle = "\u6b63\u5728\u68c0\u67e5\u8ba4\u8bc1\u2026";
            } else {
                subtitle = "\u8bf7\u5148\u5728\u626c\u5c0f\u667a\u4fdd\u5b58\u8d26\u53f7";
            }
            qsTile.setSubtitle(subtitle);
            qsTile.updateTile();
        }
    }

    @Override
    public final void onStartListening() {
        String subtitle;
        Object account;
        Pair pair;
        super.onStartListening();
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNull(applicationContext);
        SharedPreferences sharedPreferences = applicationContext.getApplicationContext().getSharedPreferences("status", Context.MODE_PRIVATE);
        // No saved message leaves pair null; the time defaults to 0.
        String savedMessage = sharedPreferences.getString("message", null);
        if (savedMessage == null) {
            pair = null;
        } else {
            pair = new Pair(savedMessage, Long.valueOf(sharedPreferences.getLong("time", 0L)));
        }
        try {
            account = new LocalStore(applicationContext, 1).loadAccount();
        } catch (Throwable e) {
            account = ResultKt.createFailure(e);
        }
        if (account instanceof Result.Failure) {
            account = null;
        }
        boolean hasAccount = account != null;
        boolean authenticated = false;
        if (pair != null) {
            String message = (String) pair.getFirst();
            // Counts as authenticated only when the message is a login prompt and its parsed
            // status (the second value) is 0.
            if (AuthMessageClassifier.isLoginPrompt(message) && ((Number) AuthMessageClassifier.parseAuthStatus(message).getSecond()).intValue() == 0) {
                authenticated = true;
            }
        }
        if (authenticated) {
            subtitle = "\u6821\u56ed\u7f51\u5df2\u8ba4\u8bc1";
        } else if (hasAccount) {
            if (pair != null) {
                subtitle = StringsKt.take((String) pair.getFirst(), 24);
            } else {
                subtitle = "\u8fde\u4e0a\u6821\u56ed\u7f51\u540e\u70b9\u4e00\u4e0b\u8ba4\u8bc1";
            }
        } else {
            subtitle = "\u8bf7\u5148\u5728\u626c\u5c0f\u667a\u4fdd\u5b58\u8d26\u53f7";
        }
        Tile qsTile = getQsTile();
        if (qsTile != null) {
            // Example: authenticated gives 2; account present but not authenticated gives 1; no
            // account gives 0.
            int state = Tile.STATE_INACTIVE;
            if (authenticated) {
                state = Tile.STATE_ACTIVE;
            } else if (!hasAccount) {
                state = Tile.STATE_UNAVAILABLE;
            }
            qsTile.setState(state);
            qsTile.setSubtitle(subtitle);
            qsTile.updateTile();
        }
    }
}
