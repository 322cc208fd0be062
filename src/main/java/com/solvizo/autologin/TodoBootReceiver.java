package com.solvizo.autologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.CampusHelper;

public final class TodoBootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            CampusHelper.scheduleTodoAlarms(context);
        }
    }
}
