/*
 * Turns one short Chinese notice into an EventHit with a title, a venue, a due time, an
 * advance-reminder minute count and a 0–100 confidence score. parseTask normalizes the text once
 * and hands it to extractTitle, extractVenue, parseTimeParts and parseAdvanceMinutes. Each of these
 * matches against the shared static patterns and word lists. The title and venue extractors call
 * normalize again on text that is already normalized, which leaves it unchanged. The class keeps
 * no mutable state, so calls are independent.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * 本地任务文本解析器。
 * 解析单条通知/短文本，输出 标题、地点、截止时间、提前提醒分钟数、置信度。
 */
public final class TaskTextParser {

    private TaskTextParser() {}

    /**
     * Takes the current clock as the reference day, so any due time falls on today's date.
     */
    public static EventHit parseTaskNow(String raw) {
        return parseTask(raw, System.currentTimeMillis());
    }

    public static EventHit parseTask(String raw, long taskAtMillis) {
        String text = normalize(raw);
        // Blank or whitespace-only input returns a default EventHit and skips all the matching
        // below.
        if (text.length() == 0) return new EventHit();

        String title = extractTitle(text);
        String venue = extractVenue(text);

        TimeParts time = parseTimeParts(text);

        long due = 0L;
        // A due time is set only when both ends of a range were found; a single mention such as
        // "3点" leaves due at 0.
        if (time.endHour >= 0 && time.startHour >= 0) {
            int endHour = time.endHour;
            // Lifts a morning-looking end hour into the afternoon when the start is already
            // afternoon: 17:30-5:30 gives endHour 17.
            if (endHour < 12 && time.startHour >= 12) endHour += 12;
            // After that lift the hour can reach 23 at most, but the raw parsed values can still
            // be out of range (for example 25:00), and then due stays 0.
            if (isValidHour(endHour) && isValidMinute(time.minute)) {
                // Keeps the year, month and day of taskAtMillis and replaces only the clock
                // fields, so the result can lie earlier than taskAtMillis.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(taskAtMillis);
                cal.set(Calendar.HOUR_OF_DAY, endHour);
                cal.set(Calendar.MINUTE, time.minute);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                due = cal.getTimeInMillis();
            }
        }

        // Reminder minutes, 0 when absent or outside 1..180.
        int advance = parseAdvanceMinutes(text);

        boolean hasKeyword = false;
        for (String kw : deadlineWords) {
            if (StringsKt.contains(text, kw, false)) { hasKeyword = true; break; }
        }
        boolean hasTime = timeMentionPattern.containsMatchIn(text);
        // A day without any clock or "N点/时" mention is treated as all-day, even if due is 0 either
        // way.
        boolean allDay = !hasTime;

        // The weights add up to exactly 100. Example: title "体检" (+40), venue "校医院" (+25),
        // "3:00-4:00" (+10 due, +15 time), no deadline word, a title of length 2 gets no length
        // bonus, so the score is 90.
        int score = 0;
        // "新的待办" is the fallback that extractTitle returns when it finds nothing, so it earns no
        // title points.
        if (title.length() > 0 && !title.equals("新的待办")) score += 40;
        if (venue.length() > 0) score += 25;
        if (due > 0L) score += 10;
        if (hasTime) score += 15;
        if (hasKeyword) score += 5;
        if (title.length() >= 4 && title.length() < 25) score += 5; // 标题长度自然的加分

        // Arguments go in the order title, venue, due, allDay, hasKeyword, advance, clamped score.
        return new EventHit(title, venue, due, allDay, hasKeyword, advance,
                RangesKt.coerceIn(score, 0, 100));
    }

    /**
     * Holds the parsed range; -1 marks an hour that was not found, and minute always belongs to
     * the end of the range.
     */
    private static class TimeParts {
        int startHour = -1;
        int endHour = -1;
        int minute = 0;
    }

    private static TimeParts parseTimeParts(String text) {
        TimeParts time = new TimeParts();

        // 优先匹配标准无歧义时间区间：17:30-18:00 / 17：30~18：00
        MatchResult match = timeRangePattern.find(text, 0);
        // Only the first range in the text is used. Group 2, the start minute, is read but
        // ignored.
        if (match != null) {
            Integer start = StringsKt.toIntOrNull(match.getGroupValues().get(1));
            time.startHour = start != null ? start : -1;
            Integer end = StringsKt.toIntOrNull(match.getGroupValues().get(3));
            time.endHour = end != null ? end : -1;
            Integer minute = StringsKt.toIntOrNull(match.getGroupValues().get(4));
            time.minute = minute != null ? minute : 0;
        }

        // The Chinese form is tried only when the numeric form gave no end hour.
        if (time.endHour < 0) {
            // 其次匹配中文时间区间：三点到五点半
            MatchResult chineseMatch = chineseTimeRangePattern.find(text, 0);
            if (chineseMatch != null) {
                Integer start = parseChineseNumber(chineseMatch.getGroupValues().get(1));
                time.startHour = start != null ? start : -1;
                Integer end = parseChineseNumber(chineseMatch.getGroupValues().get(3));
                time.endHour = end != null ? end : -1;
                // Group 4 holds the end minute: "半" means 30, and any other text goes through
                // parseChineseNumber, falling back to 0 when it is not recognized.
                if (Intrinsics.areEqual(chineseMatch.getGroupValues().get(4), "半")) {
                    time.minute = 30;
                } else if (!StringsKt.isBlank(chineseMatch.getGroupValues().get(4))) {
                    Integer minute = parseChineseNumber(chineseMatch.getGroupValues().get(4));
                    time.minute = minute != null ? minute : 0;
                } else {
                    time.minute = 0;
                }
            }
        }

        return time;
    }

    /**
     * 解析“提前 N 分钟”，返回分钟数；不在 1..180 之内时为 0。
     */
    private static int parseAdvanceMinutes(String text) {
        // Group 1 holds Arabic digits and group 2 holds "半" or a Chinese number. "提前10分钟" fills
        // group 1, and "提前十分钟" leaves group 1 empty and fills group 2 with "十".
        MatchResult match = advancePattern.find(text, 0);
        if (match == null) return 0;
        int advMin;
        if (!StringsKt.isBlank(match.getGroupValues().get(1))) {
            Integer value = StringsKt.toIntOrNull(match.getGroupValues().get(1));
            advMin = value != null ? value : 0;
        } else if (Intrinsics.areEqual(match.getGroupValues().get(2), "半")) {
            advMin = 30;
        } else {
            Integer value = parseChineseNumber(match.getGroupValues().get(2));
            advMin = value != null ? value : 0;
        }
        // Zero, unparsable and over-three-hour values all collapse to 0, which callers read as "no
        // reminder".
        if (advMin <= 0 || advMin > 180) return 0;
        return advMin;
    }

    /**
     * "分钟?" requires "分" and makes "钟" optional, so "提前5分" also matches, while an hour phrase
     * without "分" does not.
     */
    public static final Regex advancePattern = new Regex(
            "提前\\s*(\\d{1,3})?\\s*(半|[0-9一二三四五六七八九十两]{1,3})?\\s*分钟?");

    /**
     * 阿拉伯数字或简单中文数字（如 十二、二十、三十五）转整数，无法识别时返回 null。
     */
    public static Integer parseChineseNumber(String raw) {
        // Null is treated like an empty string and returns null rather than throwing.
        raw = raw != null ? StringsKt.trim(raw).toString() : "";
        if (raw.length() == 0) return null;
        Integer value = StringsKt.toIntOrNull(raw);
        if (value != null) return value;
        if (raw.equals("十")) return 10;
        // "十X" form: "十二" gives 10 + 2 = 12.
        if (raw.length() == 2 && raw.charAt(0) == '十' && chineseNumerals.get(raw.charAt(1)) != null)
            return 10 + MapsKt.getValue(chineseNumerals, raw.charAt(1));
        // "X十" form: "二十" gives 2 × 10 = 20.
        if (raw.length() == 2 && raw.charAt(1) == '十' && chineseNumerals.get(raw.charAt(0)) != null)
            return 10 * MapsKt.getValue(chineseNumerals, raw.charAt(0));
        // "X十Y" form: "三十五" gives 3 × 10 + 5 = 35. Anything longer or above 99 returns null.
        if (raw.length() == 3 && raw.charAt(1) == '十' && chineseNumerals.get(raw.charAt(0)) != null && chineseNumerals.get(raw.charAt(2)) != null) {
            return 10 * MapsKt.getValue(chineseNumerals, raw.charAt(0)) +
                    MapsKt.getValue(chineseNumerals, raw.charAt(2));
        }
        if (raw.length() == 1 && chineseNumerals.get(raw.charAt(0)) != null)
            return MapsKt.getValue(chineseNumerals, raw.charAt(0));
        return null;
    }

    public static final Regex timeRangePattern = new Regex(
            "(\\d{1,2})\\s*[:：]\\s*(\\d{2})\\s*[-~～到至]\\s*(\\d{1,2})\\s*[:：]\\s*(\\d{2})");
    public static final Regex chineseTimeRangePattern = new Regex(
            "([0-9一二三四五六七八九十两]{1,3})\\s*[点點]\\s*(半|[0-9一二三四五六七八九十]{1,3}\\s*分?)?\\s*[-~～到至]\\s*([0-9一二三四五六七八九十两]{1,3})\\s*[点點]\\s*(?:(半|[0-9一二三四五六七八九十]{1,3})\\s*分?)?");

    /**
     * Maps single Han digits to values. Both "两" and "二" give 2, and both "零" and "〇" give 0.
     */
    public static final Map<Character, Integer> chineseNumerals = MapsKt.mapOf(
            new Pair<>('零', 0), new Pair<>('〇', 0), new Pair<>('一', 1), new Pair<>('二', 2),
            new Pair<>('两', 2), new Pair<>('三', 3), new Pair<>('四', 4), new Pair<>('五', 5),
            new Pair<>('六', 6), new Pair<>('七', 7), new Pair<>('八', 8), new Pair<>('九', 9),
            new Pair<>('十', 10)
    );

    /**
     * 标准化输入：全角转半角、压缩空白、去掉首尾空白。
     */
    public static String normalize(String raw) {
        StringBuilder sb = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char ch = raw.charAt(i);
            // The ideographic space becomes an ASCII space, so the whitespace collapse below
            // catches it.
            if (ch == '　') { sb.append(' '); continue; }
            // Shifts fullwidth ASCII forms down to their ASCII counterparts, so fullwidth digits
            // and letters then match the \d and [A-Za-z] classes in the patterns.
            if (ch >= '！' && ch < '｟') { sb.append((char) (ch - 0xFEE0)); continue; }
            sb.append(ch);
        }
        // Any whitespace run, including newlines, becomes one space before trimming.
        return StringsKt.trim(sb.toString().replaceAll("\\s+", " ")).toString();
    }

    /**
     * 提取地点：以场所词为锚点向前后扩展，去掉标签、日期和时间段前缀，取得分最高的片段。
     */
    public static String extractVenue(String raw) {
        String text = normalize(raw);
        if (text.length() == 0) return "";

        // 钟点时间所在区间，向前扩展时不越过
        List<IntRange> timeRanges = new ArrayList<>();
        // Clock-time spans are collected first so that backward expansion never swallows part of a
        // time like "14:00".
        for (MatchResult timeMatch : SequencesKt.asIterable(clockTimePattern.findAll(text, 0))) {
            timeRanges.add(timeMatch.getRange());
        }

        String best = "";
        int bestScore = -1;
        // Every venue word is a candidate anchor. Each one is expanded, cleaned and scored on its
        // own, and the best-scoring result wins.
        Sequence<MatchResult> venue = venuePattern.findAll(text, 0);

        for (MatchResult venueMatch : SequencesKt.asIterable(venue)) {
            int start = venueMatch.getRange().getFirst();
            int end = venueMatch.getRange().getLast() + 1;

            // 向前扩展，总长不足 16 个字符时继续，遇到标点或钟点时间停止
            while (start > 0 && end - start < 16) {
                // Example: in "在图书馆205室", expansion stops at "在" because that character is in
                // punctuationChars.
                char before = text.charAt(start - 1);
                if (punctuationChars.contains(before)) break;
                boolean inside = false;
                for (IntRange range : timeRanges) {
                    if (start - 1 >= range.getFirst() && start - 1 <= range.getLast()) { inside = true; break; }
                }
                if (inside) break;
                start--;
            }

            // 向后最多接上 3 段房间号、楼层等，总长不超过 22
            for (int iter = 0; iter < 3; iter++) {
                // lookingAt anchors the match at end, and the region confines it to the rest of the
                // string, so only a room token that directly follows the current end can be
                // appended.
                Matcher roomMatcher = roomPattern.toPattern().matcher(text)
                        .useAnchoringBounds(false).useTransparentBounds(true)
                        .region(end, text.length());
                if (!roomMatcher.lookingAt()) break;
                // A zero-length match would leave end unchanged and stop the loop from making
                // progress.
                if (roomMatcher.end() == end) break;
                end = roomMatcher.end();
                // Clamps to 22 characters, which can cut through the last appended token.
                if (end - start > 22) {
                    end = start + 22;
                    break;
                }
            }
            String clause = text.substring(start, end);

            // 前面是“搬查迁评”或“因”的不作地点
            if (start > 0 && "搬查迁评".indexOf(text.charAt(start - 1)) >= 0) continue;
            if (start > 0 && text.charAt(start - 1) == '因') continue;
            // 被引号括住的词不作地点
            if (end < text.length() && text.charAt(end) == '”') {
                // Treats a candidate as a quoted term only when an opening “ lies within the four
                // characters before the start.
                boolean skip = false;
                for (int q = Math.max(0, start - 4); q < start; q++) {
                    if (text.charAt(q) == '“') { skip = true; break; }
                }
                if (skip) continue;
            }

            // 含时间或动作词的片段不是地点
            if (timeWordPattern.containsMatchIn(clause)) continue;

            String candidate = clause;
            String previous = null;

            // The three strips repeat until nothing changes, because removing one prefix can
            // expose another label or preposition underneath.
            while (!Intrinsics.areEqual(previous, candidate)) {
                previous = candidate;
                // Example: "时间:周五下午,图书馆" loses the whole "时间:…," segment, which leaves "图书馆".
                candidate = labelPrefixPattern.replace(candidate, "");
                candidate = locationPrefixPattern.replace(candidate, "");
                // 去掉开头的介词
                candidate = replaceRegex(candidate, "^[在于是至到对向于为设]\\s*", "");
                candidate = StringsKt.trim(candidate, '，', '。', '；', '、', ',', '.', ';', ':', '：', ' ', '\t');
            }

            // 剥离日期前缀
            candidate = replaceRegex(candidate, "^\\d{4}\\s*年?\\s*(?:\\d{1,2}\\s*月\\s*(?:\\d{1,2}\\s*[日号]?)?)?", "");
            // Removes a leading month-day such as "5月8日" that is not attached to a year.
            candidate = replaceRegex(candidate, "^\\d{1,2}\\s*月\\s*\\d{1,2}\\s*[日号]?", "");

            // 剥离日、括号注释与时段词前缀
            candidate = replaceRegex(candidate, "^\\d{1,2}\\s*[日号](?![楼栋座层室门])", "");
            // The lookahead keeps "3号楼" intact while it strips a lone day "3号".
            candidate = replaceRegex(candidate, "^[（(][^）)]{0,8}[）)]\\s*", "");
            // The + removes stacked period words, so "明天下午" is stripped in one step.
            candidate = replaceRegex(candidate, "^(?:大?后天|明天|今天|明早|今晚|上午|下午|晚上|中午|早上|清晨|傍晚)+", "");
            candidate = StringsKt.trim(candidate, '，', '。', '；', '、', ',', '.', ';', ':', '：', ' ', '\t');

            // A candidate left with fewer than two characters is discarded, for example a bare
            // "楼".
            if (candidate.length() < 2) continue;

            // Online channels and tools are not physical venues, so any candidate containing one
            // is skipped.
            boolean isOnline = false;
            for (String kw : groupKeywords) {
                if (StringsKt.contains(candidate, kw, false)) { isOnline = true; break; }
            }
            if (isOnline) continue;

            // 至少要有一个不是数字、空白或连接符的字符
            boolean meaningful = false;
            // Drops candidates that consist only of digits, spaces, dashes or dots, such as
            // "205-3".
            for (int k = 0; k < candidate.length(); k++) {
                char ch = candidate.charAt(k);
                if (!Character.isDigit(ch) && !Character.isWhitespace(ch) && !Character.isSpaceChar(ch)
                        && ch != '-' && ch != '—' && ch != '.') {
                    meaningful = true;
                    break;
                }
            }
            if (!meaningful) continue;

            // 评分：按长度，含数字时加 3
            boolean hasDigit = false;
            for (int k = 0; k < candidate.length(); k++) {
                if (Character.isDigit(candidate.charAt(k))) { hasDigit = true; break; }
            }

            // Example: "图书馆205室" scores 8 + 3 = 11, so it beats the shorter "礼堂" with a score of
            // 2.
            int score = candidate.length() + (hasDigit ? 3 : 0);
            // The comparison is strict, so on a tie the earlier candidate is kept.
            if (score > bestScore) { bestScore = score; best = candidate; }
        }

        // An empty string means that no venue survived the filters.
        return best;
    }

    private static String replaceRegex(String s, String patt, String repl) {
        // The pattern is compiled again on every call. The ^ anchor limits each strip to the start
        // of the string.
        Pattern pt = Pattern.compile(patt);
        Matcher m = pt.matcher(s);
        return m.replaceAll(repl);
    }

    /**
     * The alternatives are listed longest-first, so "大礼堂" matches before the single character "堂"
     * or "厅" can.
     */
    public static final Regex venuePattern = new Regex(
            "(大礼堂|礼堂|报告厅|会议室|阶梯教室|教室|教学楼|图书馆|体育馆|游泳馆|食堂|餐厅|校医院|医务室|办公室|活动中心|实验中心|办事大厅|服务大厅|大厅|校区|号楼|公寓|宿舍|广场|操场|球场|大门|门口|站台|实验楼|教务处|学院|楼|室|厅|馆|门|站)"
    );
    /**
     * Besides punctuation, the set holds prepositions, particles and time-unit characters, so
     * backward expansion stops at words like "在" or "点".
     */
    public static final Set<Character> punctuationChars = new LinkedHashSet<>(Arrays.asList(
            '，','。','；','：','、','！','？','\n','（','）','(',')','《','》','【','】','“','”','\\','\'',' ','\t','…','—','-','~','·',',',';',':','!','?','.','/','\\','|','[',']','{','}','<','>','\"',
            '在','于','至','到','把','将','从','向','对','给','和','与','或','的','了','是','请','各','就','都','也','还','又','很','更','最','被','让','使','因','由','点','半','刻','分','秒','钟'
    ));

    public static String extractTitle(String raw) {
        String text = normalize(raw);
        if (text.length() == 0) return "";

        // 书名号优先
        MatchResult bookMatch = bookTitlePattern.find(text, 0);
        // A 《…》 title overrides every other title rule. Example: "《关于开展创新创业大赛的通知》…报名" becomes
        // "开展创新创业大赛", then "创新创业大赛", and finally "创新创业大赛报名".
        if (bookMatch != null) {
            // Removes, in order, a leading "关于", a trailing "的通知/公告/说明/函" and a trailing
            // parenthetical.
            String book = StringsKt.trim(bookMatch.getGroupValues().get(1)
                    .replaceFirst("^关于", "")
                    .replaceFirst("的(?:通知|公告|说明|函)$", "")
                    .replaceAll("[（(][^）)]*[）)]\\s*$", "")).toString();

            // Year phrases such as "NNNN年度" are removed anywhere in the title, not only at its
            // start.
            book = book.replaceAll("\\d{4}\\s*年度?", "");
            // Removes one fixed name literal and trims the result.
            book = StringsKt.trim(book.replace("扬州大学", "")).toString();
            book = stripPrefixWords(book);

            // The Han-character run is greedy, so the match keeps up to 20 Han characters before
            // the suffix, not just the suffix itself.
            MatchResult award = new Regex(
                    "([\\u4e00-\\u9fa5]{2,20}(?:专项基金|基金|项目|工程|计划|大赛|比赛|竞赛|活动))"
            ).find(book, 0);
            if (award != null) {
                String awardName = award.getGroupValues().get(1);
                if (awardName != null) book = awardName;
            }

            book = stripPrefixWords(book);
            // The title is capped at 20 characters before any action word is appended, so the
            // final title can reach 22.
            if (book.length() > 20) book = StringsKt.take(book, 20);

            // The first action word in list order that appears in the text but not in the title is
            // appended, and the method returns immediately.
            for (String kw : Arrays.asList("申报","报名","遴选","申请","提交")) {
                if (StringsKt.contains(text, kw, false) && !StringsKt.contains(book, kw, false)) {
                    return stripPrefixWords(book + kw);
                }
            }
            return stripPrefixWords(book);
        }

        // 大赛 / 竞赛
        MatchResult contestMatch = new Regex(
                "([\\u4e00-\\u9fa5]{2,12}(?:大赛|比赛|竞赛|决赛|复赛|初赛))").find(text, 0);
        // Competition names are preferred over lectures and meetings. The first match in the text
        // wins.
        if (contestMatch != null) return stripPrefixWords(contestMatch.getGroupValues().get(1));

        // 讲座 / 分享会
        MatchResult talkMatch = new Regex(
                "([\\u4e00-\\u9fa5]{2,12}(?:讲座|报告会|交流会|分享会|宣讲会|论坛|研讨会|沙龙))").find(text, 0);
        if (talkMatch != null) return stripPrefixWords(talkMatch.getGroupValues().get(1));

        // 角色词 + 交流会 / 讲座 / 报告会
        for (String role : titleRoles) {
            // Only the first role found is checked; the break then skips the remaining roles even
            // when no event word was present.
            if (StringsKt.contains(text, role, false)) {
                if (StringsKt.contains(text, "交流", false)) return role + "交流会";
                if (StringsKt.contains(text, "讲座", false)) return role + "讲座";
                if (StringsKt.contains(text, "报告", false)) return role + "报告会";
                break;
            }
        }

        // XX会议
        MatchResult meetingMatch = new Regex(
                "([\\u4e00-\\u9fa5]{2,10}会议)").find(text, 0);
        if (meetingMatch != null) {
            // Meetings held on an online platform are skipped, and the search falls through to the
            // later rules.
            boolean offline = true;
            for (String kw : groupKeywords) { if (StringsKt.contains(meetingMatch.getGroupValues().get(1), kw, false)) { offline = false; break; } }
            if (offline) return stripPrefixWords(meetingMatch.getGroupValues().get(1));
        }

        // XX材料
        MatchResult materialsMatch = new Regex(
                "([\\u4e00-\\u9fa5]{2,12}材料)").find(text, 0);
        if (materialsMatch != null) {
            // The first verb from the list that appears in the text becomes the prefix, for
            // example "提交" + "申报材料".
            for (String verb : Arrays.asList("提交","申报","报名","交")) {
                if (venuePattern.containsMatchIn(text)) {
                    if (StringsKt.contains(text, verb, false)) return stripPrefixWords(verb + materialsMatch.getGroupValues().get(1));
                } else {
                    if (StringsKt.contains(text, verb, false)) return stripPrefixWords(verb + materialsMatch.getGroupValues().get(1));
                }
            }
        }

        // 常见事项关键词直接作为标题
        for (String keyword : Arrays.asList("体检","答辩","考试","面试","笔试","培训","晚会","演出","报到")) {
            // These keywords are checked in list order, so "体检" is chosen over "考试" when both
            // appear.
            if (StringsKt.contains(text, keyword, false)) return keyword;
        }

        // 按标点分割取首句
        // normalize has already turned fullwidth commas and semicolons into ASCII ones.
        String[] sentences = text.split("[，。；\n,;]", -1);
        // split with limit -1 always returns at least one element, so firstSentence is never null
        // here.
        String firstSentence = sentences.length > 0 ? sentences[0] : null;
        String s = "";
        if (firstSentence != null) s = firstSentence;
        // Removes a greeting opener together with one trailing "好" or comma.
        s = s.replaceAll("^(各位同学|同学们|大家好|@全体成员)[好，,]?", "");
        // Strips leading words first and truncates to 14 characters after that, so the stripped
        // prefix does not use up any of the 14.
        s = StringsKt.take(stripPrefixWords(s), 14);

        // The returned default text is the value that parseTask refuses to reward with title
        // points.
        return s.length() == 0 ? "新的待办" : s;
    }

    /**
     * Hours are 0–23 and minutes 0–59; anything outside these ranges blocks a due time.
     */
    private static boolean isValidHour(int h) { return h >= 0 && h < 24; }
    private static boolean isValidMinute(int m) { return m >= 0 && m < 60; }

    /**
     * Only the first alternative is anchored by ^; the action verbs such as "举办" reject a clause
     * wherever they appear.
     */
    public static final Regex timeWordPattern = new Regex(
            "^(?:周|星期|礼拜|[一二三四五六七八九十两\\d]{1,3}[日月点时分秒])|进行|开始|完成|开展|组织|举办|召开|搬迁|评比|检查");

    /**
     * Each alternative matches at least one character, which means that a room match always
     * advances the end of the clause.
     */
    public static final Regex roomPattern = new Regex(
            "(?:会议室|报告厅|阶梯教室|办公室|实验室|教室|门口|门前|正门|大厅|[A-Za-z]{0,2}\\d{1,4}|[A-Za-z][座栋区幢]\\d{0,4}|[一二三四五六七八九十\\d]{1,2}[楼层]|楼|室|厅|堂|区)");

    /**
     * Shared by extractVenue and extractTitle to recognize online channels and tools.
     */
    public static final List<String> groupKeywords = Arrays.asList(
            "QQ群","qq群","微信群","群聊","邮箱","邮件","线上","腾讯会议","钉钉","雨课堂",
            "超星","学习通","网站","系统","小程序","公众号","网址","链接","平台","表单","问卷"
    );

    public static final List<String> titleRoles = Arrays.asList(
            "院士","教授","专家","领导","老师","辅导员","学长","学姐"
    );

    /**
     * Any of these substrings sets hasKeyword and adds 5 to the score; none of them changes the
     * due time.
     */
    public static final List<String> deadlineWords = Arrays.asList(
            "截至","截止","前完成","之前","前提交","前交","前报名","前申请"
    );

    /**
     * Single-character particles and verb prefixes are both anchored at the start, so only a
     * leading occurrence is removed.
     */
    public static final Regex leadingWordPattern = new Regex(
            "^[的了是在对把将为]|^(?:关于|开展|组织|举办|召开|举行|遴选|推荐|评选|启动|做好)"
    );
    /**
     * The 4–80 length bound makes very short bracketed names fall through to the other title
     * rules.
     */
    public static final Regex bookTitlePattern = new Regex(
            "《([^》]{4,80})》"
    );
    /**
     * Allows up to four leading characters before the label, so "会议地点:在A101" reduces to "A101".
     */
    public static final Regex locationPrefixPattern = new Regex(
            "^(?:[^，。；,.;]{0,4}?)(?:地点|地址|位置)\\s*[:：]?\\s*(?:为|是|在|于|设于|定于)?\\s*"
    );
    /**
     * The segment must end at a comma or semicolon; a label with nothing after it is left in
     * place.
     */
    public static final Regex labelPrefixPattern = new Regex(
            "^(?:时间|日期|地点|地址|内容|主题|备注)\\s*[:：][^;；,，]*[;；,，]\\s*"
    );
    public static final Regex clockTimePattern = new Regex(
            "\\d{1,2}\\s*[:：]\\s*\\d{2}"
    );
    /**
     * Used only for the hasTime flag and allDay. A single "3点" counts as a time here even though
     * it produces no due time.
     */
    public static final Regex timeMentionPattern = new Regex(
            "\\d{1,2}\\s*[:：]\\s*\\d{2}|[0-9一二三四五六七八九十两]{1,3}\\s*[点點时時]"
    );

    /**
     * 反复去掉开头的虚词和动词前缀，再去掉首尾空白。
     */
    public static String stripPrefixWords(String s) {
        String raw = null;
        // Loops until one pass removes nothing: "关于开展组织X" loses "关于", then "开展", then "组织".
        while (!Intrinsics.areEqual(raw, s)) { raw = s; s = leadingWordPattern.replace(s, ""); }
        return StringsKt.trim(s).toString();
    }
}
