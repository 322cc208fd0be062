/*
 * Runs when the home-screen widget is tapped and first reports the use. With no Wi-Fi it opens
 * network settings, and with no stored account it shows a hint; in both cases the widgets are
 * redrawn with false and the activity finishes. Otherwise the widgets are redrawn with true and
 * authentication runs on the activity's own worker thread.
 */
package com.solvizo.autologin;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import tasks.BackgroundTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.CampusHelper;
import app.ui.LocalStore;

/**
 * 桌面小组件点击入口。
 *
 * 先检查 Wi-Fi 与已保存的账号，满足条件时在后台线程尝试校园网认证。
 */
public final class WidgetConnectActivity extends Activity {
    /**
     * One thread per activity, so authentication tasks run one after another and stop with the
     * activity.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CampusHelper.reportInstallIfNeeded(this);
        CampusHelper.reportFeatureUsage(this, "widget");
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        if (CampusHelper.findWifiNetwork(this) == null) {
            CampusHelper.updateAllWidgets(this, manager, false);
            Toast.makeText(this, "未连接 Wi-Fi，请先连校园网；已打开网络设置",
                    Toast.LENGTH_LONG).show();
            boolean panelFailed = false;
            // The internet connectivity panel is tried first; if it cannot be started, the classic
            // Wi-Fi settings screen opens instead.
            try {
                startActivity(new Intent("android.settings.panel.action.INTERNET_CONNECTIVITY"));
            } catch (Throwable e) {
                panelFailed = true;
            }
            if (panelFailed) {
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }
            finish();
            return;
        }
        // 没有保存账号（或读取失败）时不尝试认证，直接提示并结束。
        boolean noAccount;
        try {
            noAccount = new LocalStore(this, 1).loadAccount() == null;
        } catch (Throwable e) {
            noAccount = true;
        }
        if (noAccount) {
            CampusHelper.updateAllWidgets(this, manager, false);
            Toast.makeText(this, "尚未保存账号：打开扬小智填写账号密码后，小组件即可自动认证",
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        CampusHelper.updateAllWidgets(this, manager, true);
        Toast.makeText(this, "正在检查校园网并尝试认证…", Toast.LENGTH_SHORT).show();
        // 认证在单线程后台执行，onDestroy 时取消。
        worker.execute(new BackgroundTask(2, this));
    }

    @Override public final void onDestroy() {
        // Interrupts a running authentication task and drops any queued ones.
        worker.shutdownNow();
        super.onDestroy();
    }
}
