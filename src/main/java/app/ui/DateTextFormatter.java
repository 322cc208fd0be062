/*
 * Parses Chinese number words and turns timestamps into short relative date labels.
 * parseChineseNumber checks one- to three-character numerals up to ninety-nine against the shared
 * digit table. formatDayTime names a moment by its calendar-day distance from a reference time in
 * the system zone, then appends the hour and minute.
 */
package app.ui;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.regex.Pattern;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import util.Strings;

/**
 * 日期文本格式化
 */
public final class DateTextFormatter {

    // 中文数字到数值的映射
    public static final Object chineseDigits;

    /**
     * Indexed by DayOfWeek value minus one, so Monday (1) gives 一 and Sunday (7) gives 日.
     */
    public static final String[] weekdayNames = {"一", "二", "三", "四", "五", "六", "日"};

    static {
        chineseDigits = MapsKt.mapOf(
                new Pair('零', 0),
                new Pair('〇', 0),
                new Pair('一', 1),
                new Pair('二', 2),
                new Pair('两', 2),
                new Pair('三', 3),
                new Pair('四', 4),
                new Pair('五', 5),
                new Pair('六', 6),
                new Pair('七', 7),
                new Pair('八', 8),
                new Pair('九', 9),
                new Pair('十', 10));
        MapsKt.mapOf(
                new Pair('一', 1),
                new Pair('二', 2),
                new Pair('三', 3),
                new Pair('四', 4),
                new Pair('五', 5),
                new Pair('六', 6),
                new Pair('日', 7),
                new Pair('天', 7));
        Intrinsics.checkNotNullExpressionValue(Pattern.compile("大后天|后天|明[天日早晚儿]|今[天日早晚儿]|(?:下下|下|本|这)?(?:星期|礼拜|周)[一二三四五六日天]|(?:\\d{4}[-/.年])?\\d{1,2}[-/.月]\\d{1,2}[日号]?|\\d+[天日]后"),
                "compile(...)");
        Intrinsics.checkNotNullExpressionValue(Pattern.compile("(今天|今日|明天|明日|后天|昨天|大后天|次日|当天|周末|周[一二三四五六日天]|星期[一二三四五六日天]|礼拜[一二三四五六日天]|\\d{1,2}\\s*月\\s*\\d{1,2}\\s*[日号]?|\\d{1,2}\\s*[日号])\\s*$"),
                "compile(...)");
        CollectionsKt.listOf(new String[]{"之前", "以前", "截止", "为止", "提交", "上交", "递交", "报送", "上传", "完成", "集合",
                "报到", "开会", "上课", "开始", "交到", "交材料", "到齐", "前"});
    }

    /**
     * 解析阿拉伯数字或不超过九十九的中文数字，无法解析时返回 null
     */
    public static Integer parseChineseNumber(String text) {
        String trimmed;
        if (text != null) {
            trimmed = StringsKt.trim(text).toString();
        } else {
            trimmed = null;
        }
        // Null input becomes an empty string, so the single length check below returns null for
        // both.
        if (trimmed == null) {
            trimmed = "";
        }
        if (trimmed.length() != 0) {
            // A non-null Number from StringsKt.toIntOrNull is returned as its int value before any Chinese rule
            // is tried.
            Number number = StringsKt.toIntOrNull(trimmed);
            if (number != null) {
                return number.intValue();
            }
            if (trimmed.equals("十")) {
                return 10;
            }
            int length = trimmed.length();
            Map digits = (Map) chineseDigits;
            // Teen form: 十 followed by a digit, e.g. 十五 gives 5 + 10 = 15.
            if (length == 2 && trimmed.charAt(0) == '十' && digits.get(trimmed.charAt(1)) != null) {
                return ((Number) MapsKt.getValue(digits, trimmed.charAt(1))).intValue() + 10;
            }
            // Whole tens: a digit then 十, e.g. 三十 gives 3 * 10 = 30.
            if (trimmed.length() == 2 && trimmed.charAt(1) == '十' && digits.get(trimmed.charAt(0)) != null) {
                return ((Number) MapsKt.getValue(digits, trimmed.charAt(0))).intValue() * 10;
            }
            // Tens and units, e.g. 二十五 gives 2 * 10 + 5 = 25; anything longer ends as null.
            if (trimmed.length() == 3 && trimmed.charAt(1) == '十' && digits.get(trimmed.charAt(0)) != null
                    && digits.get(trimmed.charAt(2)) != null) {
                int tens = ((Number) MapsKt.getValue(digits, trimmed.charAt(0))).intValue() * 10;
                return ((Number) MapsKt.getValue(digits, trimmed.charAt(2))).intValue() + tens;
            }
            if (trimmed.length() == 1 && digits.get(trimmed.charAt(0)) != null) {
                return (Integer) MapsKt.getValue(digits, trimmed.charAt(0));
            }
        }
        return null;
    }

    /**
     * Uses the device clock as the reference, so the label depends on when this is called.
     */
    public static String formatDayTimeNow(long timestamp) {
        return formatDayTime(timestamp, System.currentTimeMillis());
    }

    /**
     * 格式化清晰的时间，比如日期（今天、明天等）加具体时间
     * @param timestamp 时间戳
     * @param referenceTimestamp 参考时间戳
     * @return 格式化后的时间
     */
    public static String formatDayTime(long timestamp, long referenceTimestamp) {
        // A non-positive timestamp counts as no time and gives an empty string.
        if (timestamp <= 0) return "";

        ZoneId zone = ZoneId.systemDefault();
        LocalDateTime target = Instant.ofEpochMilli(timestamp).atZone(zone).toLocalDateTime();
        LocalDate ref = Instant.ofEpochMilli(referenceTimestamp).atZone(zone).toLocalDate();

        // Days are counted between calendar dates, not 24-hour spans: a reference at 23:50 and a
        // target at 00:10 the next morning give 1, hence 明天.
        long days = ChronoUnit.DAYS.between(ref, target.toLocalDate());
        String datePart;
        // Offsets 0, 1, 2 and -1 get day words, and 3 to 6 days ahead get only the weekday.
        // Everything else, including two or more days back, gets month, day and weekday, such as
        // 3月5日 followed by 周 and the weekday.
        if (days == 0) datePart = "今天";
        else if (days == 1) datePart = "明天";
        else if (days == 2) datePart = "后天";
        else if (days == -1) datePart = "昨天";
        else if (days >= 3 && days < 7) datePart = "周" + weekdayNames[target.getDayOfWeek().getValue() - 1];
        else datePart = target.getMonthValue() + "月" + target.getDayOfMonth() + "日 周" + weekdayNames[target.getDayOfWeek().getValue() - 1];

        // The date words, a space and zero-padded HH:mm go to Strings.concat, so 8:05 on the next day is
        // passed as 明天, a space and 08:05.
        return Strings.concat(datePart, " ", String.format("%02d:%02d", target.getHour(), target.getMinute()));
    }
}
