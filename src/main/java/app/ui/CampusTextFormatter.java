/*
 * Cleans free text line by line and rewrites Chinese time ranges so that both ends carry the hour
 * unit. formatTimeRanges normalizes first, then handles every non-overlapping match of
 * timeRangePattern and copies the text between matches unchanged.
 */
package app.ui;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import app.text.LinePrefixTransform;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class CampusTextFormatter {
    /**
     * Matches http or https links up to the first whitespace or CJK ideograph.
     */
    public static final Regex urlPattern = new Regex("https?://[^\\s\\u4e00-\\u9fff]+");
    /**
     * Matches two numbers of 1 to 3 characters (digits or Chinese numerals) around a dash, tilde,
     * 至 or 到, ending in 点 or 时. The lookahead rejects 时间, 时段 and 时候, so these words are not taken
     * for hours.
     */
    public static final Regex timeRangePattern = new Regex("([零一二三四五六七八九十两\\d]{1,3})\\s*([-—–~～至到])\\s*([零一二三四五六七八九十两\\d]{1,3})([点时])(?![间段候])");

    // Rewrites ranges like "3-5点" to "3点-5点"
    public static String formatTimeRanges(String raw) {
        Intrinsics.checkNotNullParameter(raw, "raw");
        String text = normalize(raw);
        MatchResult match = timeRangePattern.find(text, 0);
        if (match == null) {
            return text;
        }
        int length = text.length();
        StringBuilder sb = new StringBuilder(length);
        int position = 0;
        do {
            // Group 4, the unit, is written after both numbers, and spaces around the separator
            // are dropped: "下午3 ~ 5点开会" becomes "下午3点~5点开会".
            sb.append(text, position, match.getRange().getFirst());
            String start = match.getGroupValues().get(1);
            String unit = match.getGroupValues().get(4);
            String separator = match.getGroupValues().get(2);
            String end = match.getGroupValues().get(3);
            String endUnit = match.getGroupValues().get(4);
            sb.append(start + unit + separator + end + endUnit);
            position = match.getRange().getLast() + 1;
            match = match.next();
        } while (position < length && match != null);
        if (position < length) {
            sb.append(text, position, length);
        }
        String result = sb.toString();
        Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
        return result;
    }

    public static String normalize(String raw) {
        Intrinsics.checkNotNullParameter(raw, "raw");
        // Each line goes through LinePrefixTransform(15), the lines are rejoined with "\n", and
        // the whole result is trimmed.
        return StringsKt.trim(CollectionsKt.joinToString(SequencesKt.toList(StringsKt.lineSequence(raw)), "\n", "", "", -1, "...", new LinePrefixTransform(15))).toString();
    }
}
