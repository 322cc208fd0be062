/*
 * Holds regular expressions that sort message text into URL-only text, credential or code wording,
 * cancellations, time expressions, tasks to do and notices, plus a whitespace normalizer.
 */
package app.ui;

import java.util.regex.Pattern;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class KeywordPatterns {
    public static final Regex urlPattern = new Regex("^(https?://|www\\.)\\S+$");
    public static final Regex verifyCodePattern = new Regex("验证码|动态口令|密码[：:]|password|otp\\b|密钥|银行卡|身份证");
    public static final Regex cancelPattern = new Regex("(不用|无需|不必|不需要).{0,8}(提交|参加|开会|打印|完成)|会议.{0,5}取消|取消.{0,5}(会议|考试|面试)");
    public static final Regex timePattern = new Regex("今天|明天|后天|今晚|明晚|今早|明早|周[一二三四五六日天]|星期[一二三四五六日天]|\\d{1,2}月\\d{1,2}[日号]?|\\d{1,2}[:：]\\d{2}|[一二三四五六七八九十两\\d]{1,2}[点时]");
    public static final Regex actionPattern = new Regex("提交|交.{0,6}(报告|作业|材料|论文)|上交|参加|参与|开会|会议|例会|大会|考试|报名|截止|截至|领取|取快递|打印|完成|缴费|还书|答辩|面试|体检|预约|签到|办理|记得|提醒我|别忘|前往|到场");
    public static final Regex noticePattern = new Regex("通知|公告|安排|邀请|请各|请以上|请注意|@全体成员|提醒|日程|讲座|报告会|交流会|沙龙|培训|活动");

    public static String normalizeSpaces(String input) {
        // Each run of whitespace, such as a tab followed by a newline, becomes one space; the
        // pattern is compiled anew on every call.
        return Pattern.compile("\\s+").matcher(StringsKt.trim(input).toString()).replaceAll(" ");
    }
}
