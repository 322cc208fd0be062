/*
 * The app backend's jobs (config, announcements, update, feedback, statistics), each run from
 * where the user starts it: MainActivity's start after consent, its dialogs and settings rows, the
 * announcement worker, the widget and tile entry points; against the backend stand-in of stubs/
 * with its data files copied into a temp folder, so a test can change the config, the
 * announcement or the release.
 */
package com.solvizo.autologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.ui.CampusHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.BackendServer;
import android.app.Activity;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import androidx.work.impl.WorkManagerImpl;
import app.ui.Credentials;
import app.ui.LocalStore;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.stream.Stream;
import kotlinx.coroutines.Dispatchers;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
    /**
     * Standard MIME type of an Android package archive; the install intent handed to the installer
     * must carry it.
     */
    static final String APK_TYPE = "application/vnd.android.package-archive";

    @Before
    public void resetStatics() {
        // Clears statics left by an earlier test, such as CampusHelper.cachedUpdateAt, before
        // anything reads them; Rig.start resets them once more, which does no harm.
        StandIns.resetAppStatics();
    }

    // ---- job 1: remote config ----

    @Test
    public void remoteConfigIsFetchedStoredAndSwitchesTheBackendJobs() throws Exception {
        try (Rig rig = Rig.start()) {
            // All three feature switches are turned off. Each old text must be in the stub file
            // with exactly this spacing, or edit fails the test before launch.
            rig.edit("backend-config.json", "\"announcement\": true", "\"announcement\": false",
                    "\"telemetry\": true", "\"telemetry\": false", "\"selfUpdate\": true", "\"selfUpdate\": false");
            // Writes the privacy acceptance first, so launch goes straight to the start-up jobs
            // instead of stopping at the consent dialog.
            rig.consent();
            MainActivity a = rig.launch();
            // The stored document still has the served spacing, so the fetched text is kept as it
            // came.
            assertTrue(rig.storedConfig().contains("\"selfUpdate\": false"));
            assertNull("no announcement and no update dialog", rig.showingDialog());
            // With announcements off the periodic poll is either never enqueued (an empty list) or
            // cancelled.
            assertTrue(rig.noticePoll().isEmpty() || rig.noticePoll().get(0).getState() == WorkInfo.State.CANCELLED);
            // Telemetry off means no usage upload, no install report for version code 12 and, with
            // selfUpdate off, no available-update code saved in prefs.
            assertEquals(0, rig.backend.usageCount());
            assertEquals(0, rig.backend.installReports(12));
            assertFalse(a.getPrefs().contains("available_update_code_v1"));

            // A body that is no config document, and a non-200 answer, leave the stored config.
            String stored = rig.storedConfig();
            // Body one: the switches are nested under "features" rather than at the top level, and
            // it must not replace the stored config.
            rig.write("backend-config.json", "{\"features\":{\"announcement\":true,\"telemetry\":true,\"selfUpdate\":true}}");
            rig.launch();
            // Body two: a JSON object of another shape, which must also be ignored.
            rig.write("backend-config.json", "{\"announcement\":true,\"minVersion\":10}");
            rig.launch();
            Files.delete(rig.data.resolve("backend-config.json"));
            rig.launch();
            // After the three launches the stored text is unchanged, and the stored "off" switches
            // still hold: no dialog and no usage report.
            assertEquals(stored, rig.storedConfig());
            assertNull(rig.showingDialog());
            assertEquals(0, rig.backend.usageCount());

            // Switched on again: the announcement, its poll, the statistics and the update check run.
            rig.restore("backend-config.json");
            // launch settles, so both start-up jobs have answered. Whichever prompt did not get
            // the screen is held in pendingUpdate or pendingAnnouncement, and the check that
            // follows accepts either order.
            MainActivity b = rig.launch();
            assertTrue(rig.storedConfig().contains("\"selfUpdate\": true"));
            // One of the two prompts shows, the other waits for it to close.
            assertTrue(rig.texts(rig.showingDialog()).contains("新学期使用提示")
                    ? b.pendingUpdate.versionCode == 13 : b.pendingAnnouncement.id == 202503010L);
            // Re-enabling announcements enqueues the unique "notice-poll" work again.
            assertEquals(WorkInfo.State.ENQUEUED, rig.noticePoll().get(0).getState());
            assertEquals(1, rig.backend.usageCount());
            // Version code 12 is the running app's; the release stub offers 13, which is saved as
            // the available update.
            assertEquals(1, rig.backend.installReports(12));
            assertEquals(13L, b.getPrefs().getLong("available_update_code_v1", -1));
        }
    }

    // ---- job 2: announcements ----

    @Test
    public void announcementShowsOnceAfterConsentAndItsWorkerPostsIt() throws Exception {
        try (Rig rig = Rig.start()) {
            // Without a release file no update prompt competes with the announcement for the
            // screen.
            Files.delete(rig.data.resolve("backend-release.json"));
            // Granting the notification permission lets the worker post, so the later empty list
            // comes from the missing consent and not from the permission.
            shadowOf(rig.app).grantPermissions("android.permission.POST_NOTIFICATIONS");
            MainActivity a = rig.launch();
            // consent() was not called here, so the privacy dialog is the first one on screen.
            Dialog consent = rig.showingDialog();
            assertTrue(rig.texts(consent).contains("个人信息保护指引"));
            // The worker is run directly, even though nothing is enqueued yet, to show it posts
            // nothing before acceptance.
            rig.runNoticePoll();
            assertTrue("nothing before consent", rig.notifications().isEmpty());

            rig.click(consent, "同意并继续");
            // Accepting starts the backend jobs on their own threads; settle waits for them and
            // for the main looper.
            rig.settle();
            Dialog dialog = rig.showingDialog();
            List<String> texts = rig.texts(dialog);
            assertTrue(texts.toString(), texts.containsAll(List.of("新", "新学期使用提示", "2025 春季学期", "•  课表支持一键导入", "查看说明")));
            assertEquals(WorkInfo.State.ENQUEUED, rig.noticePoll().get(0).getState());

            // The periodic worker posts the announcement (notify) once.
            rig.runNoticePoll();
            // Only one notification from the first worker run.
            List<Notification> posted = rig.notifications();
            assertEquals(1, posted.size());
            assertEquals("新学期使用提示", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
            assertEquals("课表已可导入，点开查看说明。", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
            // Clearing the shade and running again still posts nothing, so posting once does not
            // depend on the notification still being visible.
            rig.app.getSystemService(NotificationManager.class).cancelAll();
            rig.runNoticePoll();
            assertTrue(rig.notifications().isEmpty());

            // The button opens the link and closes the dialog, which records the id.
            rig.click(dialog, "查看说明");
            rig.settle();
            // getNextStartedActivity takes the intent off the queue, so a later check sees only
            // newer starts.
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://example.org/campus-help", view.getDataString());
            assertFalse(dialog.isShowing());
            // Closing the dialog, not just showing it, is what stores the announcement id.
            assertEquals(202503010L, a.getPrefs().getLong("last_announcement_id_v1", -1));

            // A second launch with the same id on the backend brings no dialog.
            rig.launch();
            assertNull("shown once", rig.showingDialog());
        }
    }

    // ---- job 3: update ----

    @Test
    public void updateIsFoundOnStartDownloadedAfterAFailureAndHandedToTheInstaller() throws Exception {
        try (Rig rig = Rig.start()) {
            // No announcement file, so the update dialog is the only prompt.
            Files.delete(rig.data.resolve("backend-announcement.json"));
            // The release stub is set to fail the first download and to pause 4 ms per chunk, so
            // the progress label passes through values the recorder can catch.
            rig.edit("backend-release.json", "\"failFirstDownloads\": 0", "\"failFirstDownloads\": 1",
                    "\"chunkDelayMs\": 0", "\"chunkDelayMs\": 4");
            rig.consent();
            MainActivity a = rig.launch();
            Dialog dialog = rig.showingDialog();
            List<String> texts = rig.texts(dialog);
            assertTrue(texts.toString(), texts.contains("发现新版本 v1.3") && texts.contains("跳过这个版本"));
            assertTrue(texts.toString(), texts.contains("· 修复部分机型自动登录后仍提示未认证\n· 课表导入更稳定\n· 反馈列表可查看回复"));
            // The settings row already names the offered version before any download.
            assertEquals("新版本 v1.3", a.updateRowValue.getText().toString());

            // The watcher is attached to the "0%" label before the download starts, so every later
            // percentage text is captured in order.
            List<String> percents = rig.record(rig.find(dialog, "0%"));
            // The size label is taken as the second child of the status label's parent, which ties
            // this test to that layout order.
            TextView sizeLabel = (TextView) ((ViewGroup) rig.find(dialog, "正在下载安装包…").getParent()).getChildAt(1);
            List<String> sizes = rig.record(sizeLabel);
            // The first attempt hits the failing download and the dialog offers a retry.
            rig.click(dialog, "立即更新");
            rig.await(() -> rig.texts(dialog).contains("没下成：服务器返回 HTTP 503，可重试"));
            assertTrue(rig.texts(dialog).contains("重试下载"));

            rig.click(dialog, "重试下载");
            // peekNextStartedActivity leaves the intent queued, so the next line can take it.
            rig.await(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent install = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(APK_TYPE, install.getType());
            // The package is exposed as a content URI from the cache's updates folder, named after
            // version code 13.
            assertEquals("content://com.solvizo.autologin.fileprovider/cache/updates/app-release-13.apk", install.getDataString());
            // Without the read grant the installer could not open the content URI.
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // 3145728 bytes is 3 × 1024 × 1024, the "3.0 MB" total the size label shows.
            assertEquals(3145728L, new File(a.getCacheDir(), "updates/app-release-13.apk").length());
            // The pattern accepts only 1% to 99%, so at least one intermediate step must have been
            // shown.
            assertTrue(percents.toString(), percents.stream().anyMatch(p -> p.matches("([1-9]|[1-9]\\d)%")));
            // The label ends on the verifying text and then "100%", in that order.
            assertEquals(List.of("校验中", "100%"), percents.subList(percents.size() - 2, percents.size()));
            assertTrue(sizes.toString(), sizes.stream().anyMatch(s -> s.matches("[0-9]\\.[0-9] MB / 3\\.0 MB")));
            assertTrue(sizes.contains("正在校验安装包…"));
            assertTrue(rig.texts(dialog).containsAll(List.of("下载完成，已校验", "安装")));
            // Once verified, the size label is emptied.
            assertEquals("", sizeLabel.getText().toString());
            // The failed first attempt does not count as served; only the completed download does.
            assertEquals(1, rig.backend.downloadsServed());
        }
    }

    // ---- job 4: feedback ----

    @Test
    public void feedbackIsWrittenListedAndShowsTheReply() throws Exception {
        try (Rig rig = Rig.start()) {
            // quiet() removes the announcement and release files, so no start-up dialog covers the
            // settings page.
            rig.quiet();
            rig.consent();
            MainActivity a = rig.launch();
            Dialog list = rig.openSettingsRow(a, "问题反馈");
            // A fresh data folder holds no feedback, so the list shows its empty message.
            rig.await(() -> rig.texts(list).contains("还没有反馈。遇到问题点「写一条新的」告诉我们"));

            rig.click(list, "＋  写一条新的");
            Dialog sheet = rig.showingDialog();
            assertTrue(rig.texts(sheet).contains("写反馈"));
            // The toast recorder is set before submitting, so it sees both messages in order.
            List<String> toasts = rig.toasts(a);
            rig.click(sheet, "课表");
            // Index 0 is the description and index 1 the contact, following the depth-first order
            // in which edits() collects the fields.
            rig.edits(sheet).get(0).setText("导入课表后周三的课不见了");
            rig.edits(sheet).get(1).setText("wx:zzh2022");
            rig.click(sheet, "提交反馈");
            // The sheet closes at once on submit, before the backend answers.
            assertFalse(sheet.isShowing());
            // Listed items are shown as the category in brackets followed by the description.
            rig.await(() -> rig.texts(list).contains("【课表】导入课表后周三的课不见了"));
            assertTrue(rig.texts(list).contains("等待回复"));
            assertEquals(List.of("正在提交反馈…", "反馈已提交，回复会显示在「问题反馈」里"), toasts);

            // The operator endpoint answers to id 1, which is the first feedback stored in this
            // fresh data folder.
            rig.post("/api/admin/feedback/reply", "{\"id\":1,\"reply\":\"已修复，更新到 1.3 即可\"}");
            rig.click(list, "刷新 ›");
            rig.await(() -> rig.texts(list).contains("作者回复：已修复，更新到 1.3 即可"));
            // Another line of the item ends with " 回复" once a reply exists.
            assertTrue(rig.texts(list).stream().anyMatch(t -> t.endsWith(" 回复")));
        }
    }

    // ---- job 5: usage statistics and install report ----

    @Test
    public void usageAndInstallAreReportedOncePerDayAndVersion() throws Exception {
        try (Rig rig = Rig.start()) {
            rig.quiet();
            // rateLimitJitterMs drops from 1200 to 0; each await below gives up after 8 s.
            rig.edit("backend-config.json", "\"rateLimitJitterMs\": 1200", "\"rateLimitJitterMs\": 0");
            rig.consent();
            MainActivity a = rig.launch();
            Context app = rig.app;
            // "yzu_install_stats" holds the markers of what was already reported and on which day.
            SharedPreferences stats = app.getSharedPreferences("yzu_install_stats", 0);
            rig.await(() -> stats.contains("reported_version_code") && stats.contains("usage_stamp"));
            assertEquals(12L, stats.getLong("reported_version_code", -1));
            // The usage stamp is today's ISO date, as LocalDate.toString writes it.
            assertEquals(LocalDate.now().toString(), stats.getString("usage_stamp", null));

            // The widget, the quick-settings tile and a timetable import report their feature.
            Robolectric.buildActivity(WidgetConnectActivity.class).setup();
            // The tile's click counts as the "login" feature.
            Robolectric.buildService(CampusTileService.class).create().get().onClick();
            a.pageCourse.launchLogin();
            String cookie = rig.standIns.vpn.signIn("MX120240358", "Yjs#2024");
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("cookie", cookie));
            // Each feature gets its own "day:" marker once its report went out.
            rig.await(() -> stats.contains("day:widget") && stats.contains("day:login") && stats.contains("day:course_import"));
            // Again the same day: nothing more.
            rig.launch();
            Robolectric.buildActivity(WidgetConnectActivity.class).setup();
            Robolectric.buildService(CampusTileService.class).create().get().onClick();
            rig.settle();
            // A second launch, widget and tile on the same day send nothing more: every count
            // stays at 1.
            assertEquals(1, rig.backend.usageCount());
            assertEquals(1, rig.backend.installReports(12));
            assertEquals(1, rig.backend.featureCount("widget"));
            assertEquals(1, rig.backend.featureCount("login"));
            assertEquals(1, rig.backend.featureCount("course_import"));

            // Each automatic background login counts toward today's keepalive record (the tile's
            // forced check has ended first: a login running alongside is merged into it).
            rig.await(() -> rig.finished(CampusHelper.LOGIN_FORCE_WORK));
            // The keepalive runs need an active Wi-Fi network, an account and auto login enabled.
            rig.wifi();
            new LocalStore(app).saveAccount(new Credentials("201900001", "Yzu@2019", "学校互联网服务", 0));
            app.getSharedPreferences("settings", 0).edit().putBoolean("auto_enabled", true).commit();
            SharedPreferences keepalive = app.getSharedPreferences("keepalive_stats", 0);
            // Yesterday's record of 7 is set first: the first run today restarts the count, the
            // two automatic runs make it 2, and the forced check adds nothing.
            keepalive.edit().putLong("day", LocalDate.now().toEpochDay() - 1).putInt("count", 7).commit();
            rig.runWorker(LoginWorker.class, Data.EMPTY);
            rig.runWorker(LoginWorker.class, Data.EMPTY);
            rig.runWorker(LoginWorker.class, new Data.Builder().putBoolean("force_check", true).build());
            assertEquals(LocalDate.now().toEpochDay(), keepalive.getLong("day", -1));
            assertEquals(2, keepalive.getInt("count", 0));
        }
    }

    // ==== rules the jobs rest on ====

    /**
     * A process started by the announcement worker, the tile or the retry action (no MainActivity
     * in it yet) reads the stored config and the "server_base" setting, not the defaults.
     */
    @Test
    public void entryPointsOfAFreshProcessUseTheStoredConfigAndServer() throws Exception {
        try (Rig rig = Rig.start()) {
            Files.delete(rig.data.resolve("backend-release.json"));
            shadowOf(rig.app).grantPermissions("android.permission.POST_NOTIFICATIONS");
            rig.consent();
            rig.launch();
            // Clearing the statics stands in for a new process: only prefs, including the stored
            // config and "server_base", survive.
            StandIns.resetAppStatics();
            // The worker still reaches this rig's backend and posts, so it read the stored server
            // and config.
            assertEquals(ListenableWorker.Result.success(), rig.runNoticePoll());
            assertEquals("新学期使用提示", rig.notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

            // Announcements and telemetry go off, and the announcement gets a new id that would
            // otherwise count as unseen.
            rig.edit("backend-config.json", "\"announcement\": true", "\"announcement\": false",
                    "\"telemetry\": true", "\"telemetry\": false");
            rig.edit("backend-announcement.json", "202503010", "202503020");
            rig.app.getSystemService(NotificationManager.class).cancelAll();
            // This launch stores the "off" config that the fresh-process entry points below must
            // read.
            rig.launch();
            // Clearing the report markers means any entry point that ignored telemetry off would
            // upload again.
            rig.app.getSharedPreferences("yzu_install_stats", 0).edit().clear().commit();
            StandIns.resetAppStatics();
            rig.runNoticePoll();
            assertTrue("announcement off", rig.notifications().isEmpty());
            StandIns.resetAppStatics();
            // The tile, and below the retry receiver, each start without any MainActivity in a
            // process with cleared statics.
            Robolectric.buildService(CampusTileService.class).create().get().onClick();
            StandIns.resetAppStatics();
            new RetryActionReceiver().onReceive(rig.app, new Intent());
            rig.settle();
            // The only usage report is the one from the first launch, made while telemetry was
            // still on.
            assertEquals("telemetry off", 1, rig.backend.usageCount());
            assertEquals(0, rig.backend.featureCount("login"));
        }
    }

    /** The announcement and the update prompt both come on start: one shows, the other once it closes. */
    @Test
    public void announcementAndUpdatePromptShowOneAfterTheOther() throws Exception {
        try (Rig rig = Rig.start()) {
            // An empty action leaves the announcement's button with nothing to open.
            rig.edit("backend-announcement.json", "\"action\": \"url:https://example.org/campus-help\"", "\"action\": \"\"");
            rig.consent();
            MainActivity a = rig.launch();
            // Two rounds: each time exactly one dialog is showing. The update dialog is told apart
            // by its "later" button and closed with it; the announcement is closed with its own
            // button.
            for (int i = 0; i < 2; i++) {
                assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
                Dialog shown = rig.showingDialog();
                rig.click(shown, rig.texts(shown).contains("稍后") ? "稍后" : "查看说明");
                assertFalse(shown.isShowing());
            }
            assertNull(rig.showingDialog());
            // Only the two prompts were ever shown; the consent dialog never appeared because
            // consent() ran first.
            assertEquals(2, ShadowDialog.getShownDialogs().size());
            assertNull("an action without url: opens nothing", shadowOf(a).getNextStartedActivity());
            assertEquals(202503010L, a.getPrefs().getLong("last_announcement_id_v1", -1));
            shadowOf(rig.app).grantPermissions("android.permission.POST_NOTIFICATIONS");
            rig.runNoticePoll();
            // A posted notification would repeat an announcement the user already closed.
            assertTrue("a closed announcement is not posted", rig.notifications().isEmpty());
        }
    }

    /** The 检查更新 row while a check runs, when it fails, finds nothing or finds a skipped version. */
    @Test
    public void manualUpdateCheckAndSkippedVersion() throws Exception {
        // A loopback socket with a backlog of 8 that never accepts: connections queue but no
        // answer comes until it is closed.
        try (Rig rig = Rig.start(); ServerSocket silent = new ServerSocket(0, 8, InetAddress.getLoopbackAddress())) {
            Files.delete(rig.data.resolve("backend-announcement.json"));
            rig.consent();
            MainActivity a = rig.launch();
            List<String> toasts = rig.toasts(a);
            // Skipping stores version code 13 and shows one confirmation toast.
            rig.click(rig.showingDialog(), "跳过这个版本");
            assertEquals(13L, a.getPrefs().getLong("skipped_update_version_v1", -1));
            assertEquals(List.of("已跳过 v1.3，有更新的版本时再提醒"), toasts);
            // Statics are cleared so the next start checks again instead of reusing a cached
            // result.
            StandIns.resetAppStatics();
            MainActivity b = rig.launch();
            assertNull("a skipped version is not offered on start", rig.showingDialog());
            // The row still names v1.3 even though no prompt is shown for it.
            assertEquals("新版本 v1.3", b.updateRowValue.getText().toString());

            // A check against a server that does not answer: 检查中… until it fails.
            List<String> later = rig.toasts(b);
            // The next check goes to the silent socket.
            rig.app.getSharedPreferences("yzu_server", 0).edit().putString("server_base", "http://127.0.0.1:" + silent.getLocalPort()).commit();
            // Zeroing the cache time makes the tap send a request instead of reusing the last
            // answer.
            CampusHelper.cachedUpdateAt = 0;
            // Page index 2 is the settings page.
            b.showPage(2, false);
            rig.click(b.pageSettings, "新版本 v1.3");
            assertEquals("检查中…", b.updateRowValue.getText().toString());
            // A second tap while checking shows no second "checking" toast: the list holds one
            // message.
            rig.click(b.pageSettings, "检查中…");
            assertEquals(List.of("正在检查更新…"), later);
            // Closing the socket makes the waiting request fail.
            silent.close();
            rig.await(() -> later.contains("检查失败，请检查网络后重试"));
            // After the failure the row shows the known version again.
            assertEquals("新版本 v1.3", b.updateRowValue.getText().toString());

            // The user's own check offers the skipped version.
            rig.app.getSharedPreferences("yzu_server", 0).edit().putString("server_base", "http://127.0.0.1:" + rig.backend.port()).commit();
            // A check the user starts offers version 13 even though it was skipped.
            rig.click(b.pageSettings, "新版本 v1.3");
            rig.settle();
            Dialog offer = rig.showingDialog();
            assertTrue(rig.texts(offer).contains("发现新版本 v1.3"));
            rig.click(offer, "稍后");

            // With the release at code 12, the running version, there is nothing newer to offer.
            rig.edit("backend-release.json", "\"versionCode\": 13", "\"versionCode\": 12");
            CampusHelper.cachedUpdateAt = 0;
            rig.click(b.pageSettings, "新版本 v1.3");
            rig.settle();
            // The last toast is the "up to date" message, and no dialog opens.
            assertEquals("已是最新版本", later.get(later.size() - 1));
            assertNull(rig.showingDialog());
        }
    }

    /** The form's checks, a submit that fails (the draft comes back) and a list that cannot load. */
    @Test
    public void feedbackChecksAndAFailedSubmitKeepsTheDraft() throws Exception {
        try (Rig rig = Rig.start()) {
            rig.quiet();
            rig.consent();
            MainActivity a = rig.launch();
            Dialog list = rig.openSettingsRow(a, "问题反馈");
            List<String> toasts = rig.toasts(a);
            rig.click(list, "＋  写一条新的");
            Dialog sheet = rig.showingDialog();
            // Blanks only count as an empty description.
            rig.edits(sheet).get(0).setText("   ");
            rig.click(sheet, "提交反馈");
            // 2001 characters is one over the description limit.
            rig.edits(sheet).get(0).setText("x".repeat(2001));
            rig.click(sheet, "提交反馈");
            rig.edits(sheet).get(0).setText("x".repeat(2000));
            // A 2000-character description passes, but a 101-character contact fails with the same
            // combined message.
            rig.edits(sheet).get(1).setText("y".repeat(101));
            rig.click(sheet, "提交反馈");
            assertEquals(List.of("请先填写问题描述", "问题最多 2000 字，联系方式最多 100 字", "问题最多 2000 字，联系方式最多 100 字"), toasts);
            // Rejected input keeps the sheet open.
            assertTrue(sheet.isShowing());

            // The backend is down: the submit fails, the draft is kept, and the list cannot load.
            rig.backend.stop();
            rig.click(sheet, "小组件");
            // Surrounding spaces are trimmed: the restored draft below has none.
            rig.edits(sheet).get(0).setText("  小组件点了没反应  ");
            rig.edits(sheet).get(1).setText("qq 10001");
            rig.click(sheet, "提交反馈");
            rig.await(() -> toasts.contains("提交失败：网络连接失败，草稿已保留"));
            rig.click(list, "刷新 ›");
            // The list shows its load error instead of the old items.
            rig.await(() -> rig.texts(list).contains("加载失败：网络连接失败\n点下方「刷新」再试一次"));

            rig.click(list, "＋  写一条新的");
            Dialog again = rig.showingDialog();
            // The reopened sheet notes that it restored the draft and refills both fields from it.
            assertTrue(rig.texts(again).contains("已恢复上次没提交成功的草稿。"));
            assertEquals("小组件点了没反应", rig.edits(again).get(0).getText().toString());
            assertEquals("qq 10001", rig.edits(again).get(1).getText().toString());
            // The restarted server serves the same data folder and stops when the block ends.
            try (Rig.Restarted up = rig.restartBackend()) {
                rig.click(again, "提交反馈");
                rig.await(() -> rig.texts(list).contains("【小组件】小组件点了没反应"));
                // A successful submit removes the stored draft.
                assertFalse(a.getPrefs().contains("feedback_draft_v1"));

                // A description of exactly 2000 characters is stored and listed with its category.
                rig.click(list, "＋  写一条新的");
                Dialog full = rig.showingDialog();
                rig.click(full, "课表");
                rig.edits(full).get(0).setText("z".repeat(2000));
                rig.click(full, "提交反馈");
                // A description of exactly 2000 characters is accepted and listed in full.
                rig.await(() -> rig.texts(list).contains("【课表】" + "z".repeat(2000)));
            }
        }
    }

    /**
     * A required release (no skipping) is replaced after the prompt came: the package fails its
     * check, and a retry, sent to the background, gets the new one.
     */
    @Test
    public void downloadThatFailsItsCheckIsRetriedWithTheNewRelease() throws Exception {
        try (Rig rig = Rig.start()) {
            Files.delete(rig.data.resolve("backend-announcement.json"));
            // A minimum of 13 is above the running version 12, which makes the release required.
            rig.edit("backend-release.json", "\"minimumVersionCode\": 10", "\"minimumVersionCode\": 13");
            rig.consent();
            MainActivity a = rig.launch();
            Dialog dialog = rig.showingDialog();
            assertTrue(rig.texts(dialog).containsAll(List.of("当前版本已停止支持，请更新后继续使用", "关闭")));
            assertFalse("a required update cannot be skipped", rig.texts(dialog).contains("跳过这个版本"));
            // The release changes to 14 after the prompt for 13 was shown.
            rig.edit("backend-release.json", "\"versionCode\": 13", "\"versionCode\": 14");
            rig.click(dialog, "立即更新");
            // The package received does not pass the check, and the dialog offers a retry.
            rig.await(() -> rig.texts(dialog).contains("没下成：安装包校验失败，可重试"));
            // The package that failed its check is removed from the cache.
            assertFalse(new File(a.getCacheDir(), "updates/app-release-13.apk").exists());
            // Closed with 后台下载, the dialog goes and the download still ends at the installer.
            rig.click(dialog, "重试下载");
            // The background button appears while the retry runs; tapping it closes the dialog
            // without stopping the download.
            rig.click(dialog, "后台下载");
            assertFalse(dialog.isShowing());
            rig.await(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(APK_TYPE, shadowOf(a).getNextStartedActivity().getType());
            // Two downloads completed: the rejected one and the retry.
            assertEquals(2, rig.backend.downloadsServed());
        }
    }

    /** Uploads that failed are sent at the next use; a new day and a new version are reported again. */
    @Test
    public void statisticsAreRetriedAfterAFailureAndSentAgainOnANewDay() throws Exception {
        try (Rig rig = Rig.start()) {
            rig.quiet();
            rig.consent();
            // Stopping the backend before launch makes every upload of this start fail.
            rig.backend.stop();
            rig.launch();
            Robolectric.buildService(CampusTileService.class).create().get().onClick();
            rig.settle();
            SharedPreferences stats = rig.app.getSharedPreferences("yzu_install_stats", 0);
            // Failed uploads leave no markers, so they are sent again at the next use.
            assertFalse(stats.contains("reported_version_code") || stats.contains("usage_stamp") || stats.contains("day:login"));

            try (Rig.Restarted up = rig.restartBackend()) {
                rig.launch();
                Robolectric.buildService(CampusTileService.class).create().get().onClick();
                rig.settle();
                // After the restart, the next launch and tile tap send the install report, usage
                // and login feature once each.
                assertEquals(1, up.server.installReports(12));
                assertEquals(1, up.server.usageCount());
                assertEquals(1, up.server.featureCount("login"));

                // Markers dated yesterday and a reported version of 11 make today's use and
                // version 12 count as new.
                String yesterday = LocalDate.now().minusDays(1).toString();
                stats.edit().putString("usage_stamp", yesterday).putString("day:login", yesterday)
                        .putLong("reported_version_code", 11).commit();
                rig.launch();
                Robolectric.buildService(CampusTileService.class).create().get().onClick();
                rig.settle();
                assertEquals(2, up.server.installReports(12));
                assertEquals(2, up.server.usageCount());
                assertEquals(2, up.server.featureCount("login"));
                // The new report moves the stored version back to 12.
                assertEquals(12L, stats.getLong("reported_version_code", -1));
            }
        }
    }

    // ==== test rig ====

    /**
     * The stand-ins, and a backend stand-in of our own reading a temp copy of stubs/backend-*.json
     * that "server_base" points at.
     */
    public static final class Rig implements AutoCloseable {
        public final StandIns standIns;
        public final BackendServer backend;
        public final Path data;
        /**
         * The Robolectric application of the running test; every prefs edit in this rig goes
         * through it.
         */
        public final Application app = RuntimeEnvironment.getApplication();
        /**
         * Every launched controller is kept so close can end the activities still alive.
         */
        private final List<ActivityController<MainActivity>> activities = new ArrayList<>();

        private Rig(StandIns standIns, Path data) throws IOException {
            this.standIns = standIns;
            this.data = data;
            this.backend = BackendServer.start(0, data);
        }

        public static Rig start() throws Exception {
            StandIns.resetAppStatics();
            // Each rig gets its own temp folder, so edits and deletions never touch the stub
            // files.
            Path data = Files.createTempDirectory("backend-data");
            for (String name : List.of("backend-config.json", "backend-announcement.json", "backend-release.json")) {
                // The copy is read from "stubs" relative to the working directory; without
                // REPLACE_EXISTING it relies on the folder being new.
                Files.copy(Path.of("stubs", name), data.resolve(name));
            }
            Rig rig = new Rig(StandIns.start(), data);
            rig.app.getSharedPreferences("yzu_server", 0).edit()
                    .putString("server_base", "http://127.0.0.1:" + rig.backend.port()).commit();
            return rig;
        }

        /** The app statics the backend jobs read; they outlive a test's application. */        @Override
        public void close() throws Exception {
            // Waits for the jobs' threads first, so none is still talking to the server or reading
            // data files once they are stopped and deleted.
            settle();
            for (ActivityController<MainActivity> c : activities) {
                // A controller whose activity is already destroyed is skipped instead of being
                // driven through pause, stop and destroy again.
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            }
            backend.stop();
            standIns.close();
            try (Stream<Path> files = Files.list(data)) {
                // Files.list is not recursive and Files.delete fails on a non-empty folder, so the
                // flat files go first; casting the iterator to Iterable allows the for-each.
                for (Path f : (Iterable<Path>) files::iterator) Files.delete(f);
            }
            Files.delete(data);
        }

        // ---- data files ----

        public void write(String name, String text) throws IOException {
            // Replaces the whole file; a deleted file is created again.
            Files.writeString(data.resolve(name), text);
        }

        /** Replaces each (old, new) pair in a data file; each old text must be there. */
        public void edit(String name, String... pairs) throws IOException {
            // Pairs are applied in order to the running text and String.replace changes every
            // occurrence; an odd count fails at the missing partner after its old text was
            // checked.
            String text = Files.readString(data.resolve(name));
            for (int i = 0; i < pairs.length; i += 2) {
                assertTrue(pairs[i], text.contains(pairs[i]));
                text = text.replace(pairs[i], pairs[i + 1]);
            }
            write(name, text);
        }

        public void restore(String name) throws IOException {
            // REPLACE_EXISTING lets this overwrite an edited copy; it also brings back a deleted
            // one.
            Files.copy(Path.of("stubs", name), data.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        }

        /** No announcement and no newer release, so no dialog comes up at the start. */
        public void quiet() throws IOException {
            // Files.delete throws if a file is already gone, so quiet() cannot follow a test's own
            // deletion of either file.
            Files.delete(data.resolve("backend-announcement.json"));
            Files.delete(data.resolve("backend-release.json"));
        }

        /** A request of the backend's operator side (POST, JSON body); fails unless answered 200. */
        public void post(String path, String json) throws IOException {
            // Goes to this rig's first backend; after restartBackend it still targets the stopped
            // one.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and reads the status; anything but 200 fails the
            // test.
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        }

        /** A second backend stand-in on the same data, for one that was stopped; the setting points at it. */
        public Restarted restartBackend() throws IOException {
            Restarted up = new Restarted(BackendServer.start(0, data));
            app.getSharedPreferences("yzu_server", 0).edit().putString("server_base", "http://127.0.0.1:" + up.server.port()).commit();
            return up;
        }

        public static final class Restarted implements AutoCloseable {
            public final BackendServer server;

            Restarted(BackendServer server) {
                this.server = server;
            }

            @Override
            public void close() {
                server.stop();
            }
        }

        // ---- the app ----

        public void consent() {
            // "accepted_v2" in "yzu_privacy" is the acceptance flag; commit makes it visible
            // before the next launch.
            app.getSharedPreferences("yzu_privacy", 0).edit().putBoolean("accepted_v2", true).commit();
        }

        /** Starts MainActivity as the launcher does and lets its start-up work finish. */
        public MainActivity launch() {
            // setup takes the activity through create, start, resume and visible, as the
            // launcher's start does.
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            activities.add(c);
            settle();
            return c.get();
        }

        public String storedConfig() {
            // An empty string means no config was ever stored.
            return app.getSharedPreferences("yzu_remote_config", 0).getString("json", "");
        }

        public List<WorkInfo> noticePoll() throws Exception {
            // Waits at most 5 s for WorkManager's answer; an empty list means the unique work was
            // never enqueued.
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork("notice-poll").get(5, TimeUnit.SECONDS);
        }

        public ListenableWorker.Result runNoticePoll() throws Exception {
            return runWorker(NoticePollWorker.class, Data.EMPTY);
        }

        public boolean finished(String uniqueWork) {
            try {
                // allMatch on an empty list is true, so work that was never enqueued counts as
                // finished.
                return WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueWork).get(5, TimeUnit.SECONDS)
                        .stream().allMatch(w -> w.getState().isFinished());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** One run of a worker, made by WorkManager's factory and started as WorkManager starts it. */
        public ListenableWorker.Result runWorker(Class<? extends ListenableWorker> type, Data input) throws Exception {
            WorkManagerImpl work = WorkManagerImpl.getInstance(app);
            // Built with a random id, no tags, attempt 0 and WorkManager's own executors and
            // factory, so the worker runs as WorkManager would start it, without progress or
            // foreground updaters.
            WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, List.of(),
                    new WorkerParameters.RuntimeExtras(), 0, 0, work.getConfiguration().getExecutor(),
                    Dispatchers.getDefault(), work.getWorkTaskExecutor(),
                    work.getConfiguration().getWorkerFactory(), null, null);
            // Uses the app's configured factory and falls back to creating the class by
            // reflection.
            ListenableWorker worker = work.getConfiguration().getWorkerFactory()
                    .createWorkerWithDefaultFallback(app, type.getName(), params);
            assertTrue(type.isInstance(worker));
            com.google.common.util.concurrent.ListenableFuture<ListenableWorker.Result> result = worker.startWork();
            // Polling through await keeps the main looper running, so main-thread work the worker
            // posts can finish.
            await(result::isDone);
            // A failed worker surfaces here as an ExecutionException.
            return result.get();
        }

        /** The device's active network becomes a Wi-Fi network (the campus WLAN). */
        public void wifi() {
            ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            // Only the transport is set: the current active network is given Wi-Fi capabilities.
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        }

        public List<Notification> notifications() {
            return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        }

        /** The settings page's row with this label, tapped; returns the dialog it opens. */
        public Dialog openSettingsRow(MainActivity a, String label) {
            // Switches to the settings page first, since the row can be found only on the shown
            // page.
            a.showPage(2, false);
            click(a.pageSettings, label);
            settle();
            return showingDialog();
        }

        /** Every message MainActivity.showToast shows from now on, in order. */
        public List<String> toasts(MainActivity a) {
            List<String> shown = new ArrayList<>();
            // setOnHierarchyChangeListener replaces any earlier listener, so a second call on the
            // same activity stops filling the first list.
            a.rootFrame.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    // Only TextView children are recorded; each message is caught when its view is
                    // added to rootFrame.
                    if (child instanceof TextView) shown.add(((TextView) child).getText().toString());
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
            return shown;
        }

        /** Every text the view is given from now on, in order. */
        public List<String> record(TextView view) {
            List<String> seen = new ArrayList<>();
            // addTextChangedListener adds rather than replaces, so several recorders can watch one
            // view.
            view.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // One entry per text change, so a text set twice is recorded twice.
                    seen.add(s.toString());
                }
            });
            return seen;
        }

        // ---- waiting ----

        private static final List<String> WORKERS = List.of("remote-config", "announcement", "update-check", "stats-",
                "apk-download", "feedback-list");

        /** Runs the main looper until no backend thread of the app is left and nothing is due (at most 8 s). */
        public void settle() {
            // A live thread whose name starts with one of the WORKERS prefixes counts as busy; the
            // wait also needs the main looper to be idle, and it fails after 8 s.
            await(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.isAlive() && WORKERS.stream().anyMatch(w -> t.getName().startsWith(w)))
                    && shadowOf(Looper.getMainLooper()).isIdle());
        }

        public void await(BooleanSupplier condition) {
            // The deadline is 8000 ms of wall-clock time, not looper time.
            long end = System.currentTimeMillis() + 8000;
            while (true) {
                // Running the looper first lets posted callbacks change the state the condition
                // checks.
                idle();
                if (condition.getAsBoolean()) return;
                // The condition is tested before the deadline, so a condition that turns true at
                // the last moment still passes.
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                try {
                    // Short real sleeps give background threads time to advance between checks.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        public static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        // ---- views ----

        public Dialog showingDialog() {
            // Idling first lets dialogs shown by posted work appear.
            idle();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Scanned from the newest, so the most recently shown dialog still on screen wins.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing()) return shown.get(i);
            }
            return null;
        }

        public List<String> texts(Dialog dialog) {
            // A missing dialog fails with a clear message instead of a NullPointerException.
            assertNotNull("no dialog", dialog);
            return StartApp.visibleTexts(dialog.getWindow().getDecorView());
        }

        public TextView find(Dialog dialog, String text) {
            return find(dialog.getWindow().getDecorView(), text);
        }

        /**
         * Exact text match, the first in depth-first order; visibility is not checked, so hidden
         * views can match.
         */
        public TextView find(View root, String text) {
            List<TextView> all = new ArrayList<>();
            collect(root, TextView.class, all);
            for (TextView v : all) {
                if (v.getText().toString().equals(text)) return v;
            }
            throw new AssertionError("no view with text " + text);
        }

        /**
         * Depth-first order fixes the indexes: in the feedback sheet 0 is the description and 1
         * the contact.
         */
        public List<EditText> edits(Dialog dialog) {
            List<EditText> all = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), EditText.class, all);
            return all;
        }

        private static <T extends View> void collect(View v, Class<T> type, List<T> into) {
            if (type.isInstance(v)) into.add(type.cast(v));
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, into);
            }
        }

        public void click(Dialog dialog, String text) {
            click(dialog.getWindow().getDecorView(), text);
        }

        /** Taps the view showing text, or the nearest clickable view holding it. */
        public void click(View root, String text) {
            // The walk goes up to the first ancestor with a click listener and stops at the tree's
            // root.
            View v = find(root, text);
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            // performClick is true only when a listener ran; a disabled view fails without being
            // clicked, since the check comes first.
            assertTrue(text + " is not clickable", v.isEnabled() && v.performClick());
            // Runs the main looper so work posted by the click is done before the next step.
            idle();
        }
    }
}
