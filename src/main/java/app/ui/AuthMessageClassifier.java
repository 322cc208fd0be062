/*
 * Classifies a status message by keyword matching through StringsKt.contains. parseAuthStatus returns a
 * label and a code: 0 for success, 1 for needs-auth or neutral, and 2 for failure. isLoginPrompt
 * decides whether a message concerns authentication at all. Both methods only read the shared
 * static keyword lists.
 */
package app.ui;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public abstract class AuthMessageClassifier {
    public static final List<String> successKeywords = ArraysKt.asList(new String[]{"成功", "已在线", "网络正常", "已处于认证状态", "已认证", "无需认证", "可以直接上网"});
    public static final List<String> failureKeywords = ArraysKt.asList(new String[]{"失败", "错误", "无法", "拒绝", "不匹配", "无效"});
    public static final List<String> authKeywords = ArraysKt.asList(new String[]{"认证", "在线", "登录", "密码", "凭据", "校园网", "网络", "下线", "网关", "上网"});

    /**
     * Failure keywords are tested before success keywords, so a message matching one of each, such
     * as one holding both 失败 and 成功, is reported as failure with code 2.
     */
    public static Pair parseAuthStatus(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        List<String> keywords = failureKeywords;
        if (keywords == null || !keywords.isEmpty()) {
            for (String keyword : keywords) {
                if (StringsKt.contains(message, keyword, false)) {
                    return new Pair("认证失败", 2);
                }
            }
        }
        List<String> successList = successKeywords;
        if (successList == null || !successList.isEmpty()) {
            for (String keyword : successList) {
                if (StringsKt.contains(message, keyword, false)) {
                    return new Pair("认证成功", 0);
                }
            }
        }
        if (StringsKt.contains(message, "需要认证", false)) {
            return new Pair("需要认证", 1);
        }
        // A message matching no keywords and not 需要认证 falls through to the neutral 状态更新 label, which
        // shares code 1 with the needs-auth case.
        return new Pair("状态更新", 1);
    }

    public static boolean isLoginPrompt(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // The exclusions run first, so a message hitting StringsKt.endsWith with the ellipsis, or matching
        // 自动登录已, 更新未安装 or 下载, is rejected even if it also holds an auth keyword.
        if (StringsKt.endsWith(message, "…", false)) {
            return false;
        }
        if (StringsKt.contains(message, "自动登录已", false)) {
            return false;
        }
        if (StringsKt.contains(message, "更新未安装", false)) {
            return false;
        }
        if (StringsKt.contains(message, "下载", false)) {
            return false;
        }
        List<String> keywords = authKeywords;
        if (keywords == null || !keywords.isEmpty()) {
            for (String keyword : keywords) {
                if (StringsKt.contains(message, keyword, false)) {
                    return true;
                }
            }
        }
        return false;
    }
}
