/*
 * Tests of the status-message rules the tile and the widgets classify login messages by.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AuthMessageClassifierTest {
    @Test
    public void failureWinsOverSuccessAndUnknownIsNeutral() {
        // parseAuthStatus gives a pair of title (first) and level (second); a message with a
        // failure word gets level 2 even when it also mentions success, as the second case shows.
        assertEquals(2, AuthMessageClassifier.parseAuthStatus("登录失败：密码不匹配").getSecond());
        assertEquals(2, AuthMessageClassifier.parseAuthStatus("认证成功后又失败").getSecond());
        assertEquals(0, AuthMessageClassifier.parseAuthStatus("校园网已认证").getSecond());
        // A message matching no rule falls back to the neutral title 状态更新.
        assertEquals("需要认证", AuthMessageClassifier.parseAuthStatus("当前网络需要认证").getFirst());
        assertEquals("状态更新", AuthMessageClassifier.parseAuthStatus("你好").getFirst());
    }

    @Test
    public void progressAndDownloadMessagesAreNotLoginPrompts() {
        // Of these four, only the wrong-password text counts as a prompt; mentioning the campus
        // network is not enough.
        assertTrue(AuthMessageClassifier.isLoginPrompt("校园网密码错误"));
        assertFalse(AuthMessageClassifier.isLoginPrompt("正在检查校园网连接…"));
        assertFalse(AuthMessageClassifier.isLoginPrompt("下载校园网更新"));
        assertFalse(AuthMessageClassifier.isLoginPrompt("课表已更新"));
    }
}
