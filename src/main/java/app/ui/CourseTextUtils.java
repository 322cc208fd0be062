/*
 * Holds two prebuilt Regex patterns and one routine that strips free text down to a bare course
 * name. datePattern's alternatives include four-digit numbers with a suffix, digit pairs joined by
 * a marker, and h:mm times with either a half-width or full-width colon.
 */
package app.ui;

import java.util.regex.Pattern;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class CourseTextUtils {
    public static final Regex datePattern = new Regex("\\d{4}(?:\u5e74\u5ea6|\u5e74)|\\d{1,2}\u6708\\d{1,2}[\u65e5\u53f7]?|\\d{1,2}[:\uff1a]\\d{2}|(?:\u4e0b\u4e0b|\u4e0b\u4e2a|\u4e0b|\u672c|\u8fd9)?(?:\u5468|\u661f\u671f|\u793c\u62dc)[\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u65e5\u5929]|\u5927\u540e\u5929|\u540e\u5929|\u660e\u5929|\u4eca\u5929|\u4e0a\u5348|\u4e0b\u5348|\u665a\u4e0a|\u4e2d\u5348|\u65e9\u4e0a|[\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u4e24\\d]+[\u70b9\u65f6](?:\u534a|\\d+\u5206)?");
    public static final Regex materialPattern = new Regex("\u5b9e\u9a8c\u62a5\u544a|\u6bd5\u4e1a\u8bba\u6587\u521d\u7a3f|\u8bba\u6587\u521d\u7a3f|\u5b9e\u4e60\u5468\u8bb0|\u6559\u6750|\u8bc1\u4e66|\u6838\u5bf9\u8868|\u4fe1\u606f\u8868|\u62a5\u540d\u8868|\u8bb0\u5f55\u8868|\u7533\u8bf7\u6750\u6599|\u53d1\u5c55\u6750\u6599|\u7533\u8bf7\u8868|\u56de\u6267|\u622a\u56fe|\u7167\u7247|\u610f\u89c1|\u5fd7\u613f\u670d\u52a1|\u5728\u7ebf\u5b66\u4e60\u548c\u6d4b\u8bd5|\u5728\u7ebf\u5b66\u4e60|\u6d4b\u8bd5|\u8d39\u7528|\u533b\u4fdd\u8d39|\u5b66\u8d39|\u4f5c\u4e1a|\u8bba\u6587|\u62a5\u544a|\u521d\u7a3f|\u6750\u6599|\u8868\u683c|\u767b\u8bb0|\u8bc4\u6559");

    // Removes dates and times, empty brackets, filler words and whitespace, then trims separator characters.
    public static String cleanCourseName(String s) {
        // Each date match becomes a space instead of vanishing. Together with the \s* in the
        // bracket pattern, this means text like Name(date) becomes Name( ) and then loses its
        // brackets on the next step.
        String spaced = datePattern.replace(s, " ");
        // This matches a half-width or full-width opening parenthesis, optional whitespace and a
        // closing one, so only brackets left empty are removed.
        Pattern pattern = Pattern.compile("[\uff08(]\\s*[\uff09)]");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        String noParens = pattern.matcher(spaced).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(noParens, "replaceAll(...)");
        // Filler phrases are handled after bracket removal, so brackets that held only a filler
        // phrase stay behind as an empty pair.
        String stripped = StringsKt.removePrefix(StringsKt.removePrefix(StringsKt.removePrefix(StringsKt.trim(noParens).toString(), "\u672c\u73ed"), "\u501f\u6765\u7684"), "\u76f8\u5173\u7684");
        Pattern whitespace = Pattern.compile("\\s+");
        Intrinsics.checkNotNullExpressionValue(whitespace, "compile(...)");
        // All whitespace is removed here, including the spaces the date step inserted, so the
        // result has no inner spaces.
        String noSpaces = whitespace.matcher(stripped).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(noSpaces, "replaceAll(...)");
        return StringsKt.trim(noSpaces, ' ', '\uff1a', ':', '\uff0c', ',', '\u3002', '\u7684');
    }
}
