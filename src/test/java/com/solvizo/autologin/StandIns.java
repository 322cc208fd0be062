/*
 * Starts the stand-in servers of stubs/ on free loopback ports and writes the "yzu_server"
 * settings that point the app at them, as the start launcher and the tests need.
 */
package com.solvizo.autologin;

import android.content.Context;

import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

import org.robolectric.RuntimeEnvironment;

import app.ui.CampusHelper;
import app.ui.ClipboardPanel;
import app.ui.RemoteConfigStore;
import app.ui.TodoDbHelper;
import stubs.AndroidKeyStoreProvider;
import stubs.BackendServer;
import stubs.PortalServer;
import stubs.VpnServer;
import androidx.core.content.FileProvider;
import androidx.work.impl.WorkManagerImpl;
import java.lang.reflect.Field;
import java.util.Map;

public final class StandIns implements AutoCloseable {
    public final PortalServer portal;
    public final VpnServer vpn;
    public final BackendServer backend;

    private StandIns() throws Exception {
        portal = PortalServer.start(0);
        vpn = VpnServer.start(0);
        backend = BackendServer.start(0);
    }

    /** Starts all three and writes their addresses into the app's settings. */
    public static StandIns start() throws Exception {
        // Robolectric has no Android key store; the app's account encryption needs one.
        AndroidKeyStoreProvider.install();
        StandIns s = new StandIns();
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric creates no manifest provider, so WorkManager starts through its startup entry here,
        // for this test's application (the library singletons of an earlier test are dropped first).
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
        clearStatic(WorkManagerImpl.class, "sDelegatedInstance");
        clearStatic(AppInitializer.class, "sInstance");
        clearStatic(FileProvider.class, "sCache");
        AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer.class);
        app.getSharedPreferences("yzu_server", 0).edit()
                .putString("portal_host", "127.0.0.1:" + s.portal.port())
                .putString("vpn_origin", "http://127.0.0.1:" + s.vpn.port())
                .putString("sso_origin", "http://127.0.0.1:" + s.vpn.port())
                .putString("server_base", "http://127.0.0.1:" + s.backend.port())
                .commit();
        return s;
    }

    /** The app's statics as a fresh process has them (they outlive a test's application); the device's keys forgotten. */
    public static void resetAppStatics() {
        if (TodoDbHelper.instance != null) TodoDbHelper.instance.close();
        TodoDbHelper.instance = null;
        clearStatic(ClipboardPanel.class, "samples");
        CampusHelper.prefs = null;
        CampusHelper.session = null;
        CampusHelper.ugSession = null;
        CampusHelper.autoVerifyDone = false;
        CampusHelper.cachedUpdateAt = 0L;
        RemoteConfigStore.INSTANCE.setCache(null);
        RemoteConfigStore.INSTANCE.setCacheTime(0L);
        RemoteConfigStore.INSTANCE.setPrefs(null);
        AndroidKeyStoreProvider.forgetAll();
    }

    private static void clearStatic(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            if (f.get(null) instanceof Map) {
                ((Map<?, ?>) f.get(null)).clear();
            } else {
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        portal.stop();
        vpn.stop();
        backend.stop();
    }
}
