/*
 * The rules the login jobs rest on, at the gateway stand-in: how CampusLogin and PortalClient read
 * the gateway's answers (rejected credentials, a carrier not opened, the device limit, a device
 * already online) and what they do without a campus network; and how the connect page's save and
 * log-in paths (MainScreenAction 5/6, SyncRunnable, LoginResultTask) act on each outcome.
 */
package app.ui;

import static com.solvizo.autologin.LoginTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvizo.autologin.MainActivity;
import com.solvizo.autologin.StandIns;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import kotlin.Unit;
import stubs.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class CampusLoginTest {
    private static final String SCHOOL = "学校互联网服务";
    private static final String MOBILE = "中国移动";

    @Before
    public void reset() {
        StandIns.resetAppStatics();
    }

    /**
     * Wraps CampusLogin.login with fresh Credentials stamped 0, a null third argument, a progress
     * callback that ignores its input, the extra services to try after the given one, and
     * allowRetry.
     */
    private static LoginAttempt login(String user, String password, String service, List<String> extra, boolean allowRetry) {
        return CampusLogin.login(app(), new Credentials(user, password, service, 0L), null, p -> Unit.INSTANCE, extra, allowRetry);
    }

    @Test
    public void gatewayAnswersAreClassified() throws Exception {
        try (StandIns s = StandIns.start()) {
            // An unknown user id is reported as rejected credentials, with no retry, no skip and
            // the user-or-password message.
            LoginOutcome unknown = login("209999999", "x", SCHOOL, Collections.emptyList(), false).outcome;
            assertTrue(unknown.credentialRejected);
            assertFalse(unknown.authed || unknown.retryable || unknown.skipped);
            assertEquals("登录失败：用户名或密码错误，请检查学号和密码", unknown.message);

            // A wrong password ends the carrier loop: the second carrier is not tried.
            LoginAttempt wrong = login("201900001", "bad", SCHOOL, Collections.singletonList(MOBILE), true);
            assertTrue(wrong.outcome.credentialRejected);
            // No service was resolved and the gateway has no device online for the account, which
            // confirms the loop stopped at the first service.
            assertNull(wrong.resolvedService);
            assertEquals(0, s.portal.onlineDevices("201900001"));

            // Under the school service this account is turned down as not opened there:
            // loginRejected is set but credentialRejected is not, so the password itself is not
            // blamed.
            LoginOutcome notOpened = login("201900002", "Mobile#2019", SCHOOL, Collections.emptyList(), false).outcome;
            assertTrue(notOpened.loginRejected);
            assertFalse(notOpened.credentialRejected || notOpened.authed);
            assertTrue(notOpened.message.startsWith("登录失败：该账号未开通"));

            // Given the mobile carrier as an extra service, the same account logs in and
            // resolvedService names the carrier that worked.
            LoginAttempt switched = login("201900002", "Mobile#2019", SCHOOL, Collections.singletonList(MOBILE), true);
            assertTrue(switched.outcome.authed);
            assertEquals(MOBILE, switched.resolvedService);
            assertEquals("校园网登录成功", switched.outcome.message);

            // Online now: the save path (allowRetry) is told the typed account was not checked.
            LoginOutcome online = login("201900002", "Mobile#2019", MOBILE, Collections.emptyList(), true).outcome;
            assertTrue(online.authed && online.alreadyOnline);
            assertTrue(online.message.startsWith("网络已可用；但这台手机本来就已在线"));
            // Without allowRetry the same online state is a plain success, 网络已认证, and
            // alreadyOnline stays false.
            LoginOutcome quick = login("201900002", "Mobile#2019", MOBILE, Collections.emptyList(), false).outcome;
            assertTrue(quick.authed);
            assertFalse(quick.alreadyOnline);
            assertEquals("网络已认证", quick.message);

            s.portal.disconnectAll();
            // With every session cleared, another device is put online for 201900003 first, so
            // this login meets the device limit.
            otherDeviceOnline(s.portal, "201900003", "Single@2019", SCHOOL);
            LoginOutcome full = login("201900003", "Single@2019", SCHOOL, Collections.emptyList(), false).outcome;
            assertTrue(full.deviceLimit);
            // The device limit is an outcome of its own: none of the other flags is set, not even
            // retryable, though the message says a retry will follow.
            assertFalse(full.authed || full.credentialRejected || full.loginRejected || full.retryable);
            assertEquals("设备数已满：同一账号在线设备已达学校上限，稍后自动重试", full.message);
        }
    }

    @Test
    public void freshLoginRestampsTheStoredAccount() throws Exception {
        try (StandIns s = StandIns.start()) {
            saveAccount("201900001", "Yzu@2019", SCHOOL);
            long before = System.currentTimeMillis();
            // A fresh login with the stored account's credentials stamps verifiedAt with the
            // current time.
            assertTrue(login("201900001", "Yzu@2019", SCHOOL, Collections.emptyList(), false).outcome.authed);
            assertTrue(savedAccount().verifiedAt >= before);
            long stamped = savedAccount().verifiedAt;

            // Stamped within a day: a second fresh login leaves the store alone.
            s.portal.disconnectAll();
            assertTrue(login("201900001", "Yzu@2019", SCHOOL, Collections.emptyList(), false).outcome.authed);
            assertEquals(stamped, savedAccount().verifiedAt);

            // Other credentials never rewrite the stored account.
            s.portal.disconnectAll();
            // Stamp 1 is far older than a day, so its surviving the next login shows that the
            // other user id, not the age rule, kept the store unchanged.
            new LocalStore(app()).saveAccount(new Credentials("201900001", "Yzu@2019", SCHOOL, 1L));
            assertTrue(login("202000001", "Pass 2020", SCHOOL, Collections.emptyList(), false).outcome.authed);
            assertEquals(1L, savedAccount().verifiedAt);
        }
    }

    @Test
    public void noCampusNetworkSkipsQuietly() throws Exception {
        try (StandIns s = StandIns.start()) {
            // With the gateway stopped, the Wi-Fi is taken as not the campus network: the login is
            // skipped, not retryable, with a quiet standby message.
            s.portal.stop();
            LoginOutcome notCampus = login("201900001", "Yzu@2019", SCHOOL, Collections.emptyList(), false).outcome;
            assertTrue(notCampus.skipped);
            assertFalse(notCampus.retryable || notCampus.authed);
            assertEquals("当前 Wi-Fi 不是校园网，已安静待命", notCampus.message);

            // With no Wi-Fi at all the login is skipped too, with a message asking to connect.
            removeWifi();
            LoginOutcome noWifi = login("201900001", "Yzu@2019", SCHOOL, Collections.emptyList(), false).outcome;
            assertTrue(noWifi.skipped);
            assertTrue(noWifi.message.startsWith("尚未连接 Wi-Fi"));
        }
    }

    /** 保存配置: the password box, the account already online, the device limit, no Wi-Fi. */
    @Test
    public void savePathActsOnEachOutcome() throws Exception {
        try (StandIns s = StandIns.start()) {
            saveAccount("201900001", "Yzu@2019", SCHOOL);
            MainActivity a = launch();
            // Opens the account editor so the inputs below can take new values.
            click(screen(a), "修改账号密码");
            // An empty password box keeps the saved password of the same account only.
            a.accountInput.setText("201900002");
            click(screen(a), "保存配置");
            // A different user id with an empty password box is refused with an error on the
            // password field.
            assertEquals("请输入校园网密码", a.passwordInput.getError());
            a.accountInput.setText("201900001");
            // Back on the saved user id, the empty box falls back to the stored password; the save
            // verifies it, toasts success and stamps verifiedAt.
            click(screen(a), "保存配置");
            waitLogin(a);
            assertEquals("验证通过，已加密保存在本机", toast(a));
            assertTrue(savedAccount().verifiedAt > 0);

            // Already online: saved, but not marked verified.
            click(screen(a), "修改账号密码");
            a.accountInput.setText("202000001");
            a.passwordInput.setText("Pass 2020");
            click(screen(a), "保存配置");
            waitLogin(a);
            // The toast tells the user the password has not been checked yet, and the new user id
            // is stored anyway.
            assertEquals("网络已可用。账号已保存，但这次没走登录 —— 密码还没被验证过", toast(a));
            assertEquals("202000001", savedAccount().userId);
            assertEquals(0L, savedAccount().verifiedAt);

            s.portal.disconnectAll();
            otherDeviceOnline(s.portal, "201900003", "Single@2019", SCHOOL);
            click(screen(a), "修改账号密码");
            a.accountInput.setText("201900003");
            a.passwordInput.setText("Single@2019");
            click(screen(a), "保存配置");
            waitLogin(a);
            // A device-limit answer still saves the account and puts the limit notice on the
            // screen.
            assertNotNull(findText(screen(a), "设备数已满：账号同时在线的设备已达学校上限"));
            assertEquals("201900003", savedAccount().userId);

            removeWifi();
            a.accountInput.setText("201900002");
            a.passwordInput.setText("Mobile#2019");
            click(screen(a), "保存配置");
            waitLogin(a);
            // Without Wi-Fi nothing is saved: the stored user id stays 201900003 and the screen
            // explains why verification failed.
            assertEquals("没能保存，请检查网络后重试", toast(a));
            assertNotNull(findText(screen(a), "没能验证成功：尚未连接 Wi-Fi"));
            assertEquals("201900003", savedAccount().userId);
        }
    }

    /** 检查网络: no account, an unreadable account, no Wi-Fi, a password changed elsewhere. */
    @Test
    public void logInNowBranches() throws Exception {
        try (StandIns s = StandIns.start()) {
            MainActivity a = launch();
            a.onCheckClick();
            // With no account saved the check ends at once, so checking is already false right
            // after the call.
            assertFalse(a.checking);
            assertNotNull(findText(screen(a), "还没有保存账号"));

            saveAccount("201900001", "Yzu@2019", SCHOOL);
            // Forgetting the keystore entries leaves the saved account unreadable, so the check
            // stops with the decrypt message and a prompt to save the account again.
            AndroidKeyStoreProvider.forgetAll();
            a.onCheckClick();
            assertFalse(a.checking);
            assertNotNull(findText(screen(a), "凭据无法解密，请重新保存账号密码。"));
            assertNotNull(findText(screen(a), "账号需要重新保存"));

            // The saved password no longer matches the gateway's, so the check ends in 认证失败 with a
            // toast pointing to the edit button.
            saveAccount("201900001", "changed-elsewhere", SCHOOL);
            a.onCheckClick();
            waitLogin(a);
            assertEquals("学校网关说这组密码不对，要改就点状态卡上的「修改账号密码」", toast(a));
            assertNotNull(findText(screen(a), "认证失败"));
            a.toastView = null;
            // Checking again with the same rejected password shows no toast, once toastView has
            // been cleared to observe that.
            a.onCheckClick();
            waitLogin(a);
            assertNull(toast(a));
            // Rejected credentials pause the automatic logins.
            assertTrue(new TodoStore(app(), 0).getRetryDelay(savedAccount()) > 0);

            removeWifi();
            a.onCheckClick();
            // Without Wi-Fi the check returns before any login starts: checking is false right
            // after the click and the toast asks to connect first.
            assertFalse(a.checking);
            assertEquals("尚未连接 Wi-Fi，请先连接校园网", toast(a));
            assertNotNull(findText(screen(a), "未连接 Wi-Fi"));
        }
    }
}
