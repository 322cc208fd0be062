/*
 * Derives a short to-do summary, a location, and an event-notice flag from Chinese campus notice
 * text, using a cascade of regular expressions. extractSummary first cleans the text through
 * CampusTextFormatter and tries fixed-shape rules in priority order: sign-up notices, bracketed
 * lecture headlines, pickup items, scholarships, then per-clause verb–object patterns. If none
 * fires, it builds a title from a labelled topic, a recruitment phrase, a 《》 document name, the
 * first line, or the NoticeTitleExtractor/TaskTextParser titles, and finally falls back to
 * submission actions and sentences. isEventNotice reuses the same title patterns to decide whether
 * material rules are skipped. Every candidate passes through normalizeTitle or cleanText, and all
 * members are static, sharing only the constant fields.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/** 通知/活动文本中的摘要、标题与地点抽取。 */
public final class NoticeParser {

    /**
     * Alternation of event nouns (contests, talks, meetings, exams, interviews, trainings,
     * activities, projects, funds); extractSummary tests candidate titles against it to choose
     * between notice and task titles and to decide whether a sign-up verb is prefixed.
     */
    public static final Regex eventWords = new Regex(
            "大赛|比赛|竞赛|讲座|报告会|交流会|分享会|宣讲会|论坛|研讨会|会议|班会|例会|考试|答辩|面试|培训|体检|活动|项目|基金");

    /**
     * Action verbs for handing in, uploading, filling, collecting, returning, paying and applying;
     * regex alternation is tried left to right, so two-character forms such as 补交 are preferred
     * over the bare 交 at the same position.
     */
    public static final Regex submitWords = new Regex(
            "提交|上交|递交|报送|上传|补交|填写|领取|归还|缴纳|缴费|报名|申请|申报|交|领|取|还");

    /**
     * Covers years, month-day dates, clock times with an ASCII or full-width colon, relative
     * weekdays such as 下周三 or 这礼拜天, relative days, parts of the day, and Chinese-numeral hours
     * such as 三点半 or 10点15分; normalizeTitle and isActionable pass text through it.
     */
    public static final Regex timePattern = new Regex(
            "\\d{4}年|\\d{1,2}月\\d{1,2}[日号]?|\\d{1,2}[:：]\\d{2}" +
                    "|(?:下下|下个|下|本|这)?(?:周|星期|礼拜)[一二三四五六日天]|大后天|后天|明天|今天|明早|明晚|今早|今晚|凌晨|早上|上午|中午|下午|晚上|傍晚" +
                    "|[零一二三四五六七八九十两\\d]{1,3}[点时](?:半|[一三]刻|[零一二三四五六七八九十两\\d]{1,3}分)?");

    /**
     * Anchored at the start; one match takes the whole run of other, modifier and math symbols,
     * punctuation, the emoji variation selector U+FE0F, the zero-width joiner U+200D and
     * whitespace, so a prefix like "【📢 " goes in one step.
     */
    public static final Regex leadingSymbols = new Regex("^[\\p{So}\\p{Sk}\\p{Sm}\\p{P}\ufe0f\u200d\\s]+");

    /**
     * Rules are tried in a fixed priority and the first one that fires returns, so reordering
     * blocks changes results; hint, when it passes, steers the keyword gates and the schedule text
     * while raw always supplies the body.
     */
    public static String extractSummary(String raw, String hint) {
        Regex materialCore = CourseTextUtils.materialPattern;
        // text is the cleaned body used for matching; raw is still consulted later for URL
        // detection and as the schedule source.
        String text = CampusTextFormatter.formatTimeRanges(raw);
        // When StringsKt.isBlank(hint) holds the whole text serves as the query, otherwise every keyword
        // gate below looks only at hint.
        String query = StringsKt.isBlank(hint) ? text : hint;

        // Scans for the first line that fails the isBlank check; a null result becomes "" before the
        // trim call, so the first-line matchers never receive null.
        String firstLine = null;
        Iterator<?> lines = StringsKt.lines(text).iterator();
        while (lines.hasNext()) {
            String line = (String) lines.next();
            if (!StringsKt.isBlank(line)) {
                firstLine = line;
                break;
            }
        }
        firstLine = StringsKt.trim(firstLine == null ? "" : firstLine).toString();

        // 报名类：论坛/讲座报名、观众或志愿者招募
        if (StringsKt.isBlank(hint)
                || Pattern.compile("报名|截止|截至|问卷").matcher(query).find()) {
            // Captures a 3–55 character name ending in 论坛/讲座/报告会 directly followed by a quoted
            // 2–24 character topic; the lazy quantifier ends the name at the first such suffix
            // that is immediately followed by a quote.
            Matcher feishuMatcher = Pattern.compile(
                    "([\\u4e00-\\u9fa5A-Za-z0-9]{3,55}?(?:论坛|讲座|报告会))[“\"]([^”\"]{2,24})[”\"]")
                    .matcher(text);
            MatchResult feishu = new Regex(feishuMatcher.pattern()).find(text, 0);
            if (feishu != null) {
                String title = CourseTextUtils.cleanCourseName(feishu.getGroupValues().get(1));
                title = StringsKt.substringAfter(title, "合办的", title);
                title = StringsKt.substringAfter(title, "举办的", title);
                if (StringsKt.contains(text, "报名", false)) {
                    // The summary joins the cleaned forum name and the quoted topic with " · ".
                    return "报名" + title + " · " + feishu.getGroupValues().get(2);
                }
            }

            // Matches phrases like 现发布校园歌手大赛志愿者招募通知; group 1 is the contest name (4–50 chars, no
            // clause punctuation) and group 2 the role, giving 报名 + cleaned name + 志愿者.
            Matcher hybridMatcher = Pattern.compile(
                    "(?:现发布|发布)([^，。；\\n]{4,50}?(?:大赛|比赛|活动))(观众|志愿者)(?:招募|招聘)通知")
                    .matcher(text);
            MatchResult hybrid = new Regex(hybridMatcher.pattern()).find(text, 0);
            if (hybrid != null) {
                String title = CourseTextUtils.cleanCourseName(hybrid.getGroupValues().get(1));
                return "报名" + title + hybrid.getGroupValues().get(2);
            }
        }

        // Second group is skipped when the query talks about submitting, returning, uploading or
        // paying, because those notices are handled by the clause rules below.
        if (StringsKt.isBlank(hint)
                || !Pattern.compile("提交|上交|归还|上传|缴纳").matcher(query).find()) {
            // Requires the whole first line to be a bracketed lecture label (full-width or ASCII
            // brackets) followed by 4–70 characters of title.
            Matcher schoolTalkMatcher = Pattern.compile(
                    "^[【\\[](?:学术讲座|学术报告|讲座预告|讲座)[】\\]]\\s*(.{4,70})$")
                    .matcher(firstLine);
            MatchResult schoolTalk = new Regex(schoolTalkMatcher.pattern()).find(firstLine, 0);
            if (schoolTalk != null) {
                String title = CourseTextUtils.cleanCourseName(schoolTalk.getGroupValues().get(1));
                if (!StringsKt.isBlank(title)) {
                    boolean already = StringsKt.endsWith(title, "讲座", false)
                            || StringsKt.endsWith(title, "报告会", false);
                    // 讲座 is appended only when neither t check for 讲座 or 报告会 succeeds on the
                    // title.
                    return already ? title : title + "讲座";
                }
            }

            // Labelled pickup items such as 领取物品：校园卡; the value stops at a newline, comma, period
            // or semicolon and is capped at 60 characters.
            Matcher lingquMatcher = Pattern.compile(
                    "(?:领取物品|领取内容)\\s*[:：]\\s*([^\\n，。；]{2,60})")
                    .matcher(text);
            MatchResult lingqu = new Regex(lingquMatcher.pattern()).find(text, 0);
            if (lingqu != null && (StringsKt.isBlank(hint) || StringsKt.contains(query, "领取", false))) {
                return "领取" + CourseTextUtils.cleanCourseName(lingqu.getGroupValues().get(1));
            }

            // Scholarship applications need the first line to mention 奖学金 and the query to contain
            // 申请 or 申报; the returned text is 申请 followed by the matched scholarship phrase.
            if (StringsKt.contains(firstLine, "奖学金", false)
                    && Pattern.compile("申请|申报").matcher(query).find()) {
                Matcher scholarshipMatcher = Pattern.compile(
                        "(?:研究生|本科生)?(?:国家励志|国家|学业|校长|优秀学生)奖学金")
                        .matcher(firstLine);
                MatchResult scholarship = new Regex(scholarshipMatcher.pattern()).find(firstLine, 0);
                if (scholarship != null) {
                    return "申请" + scholarship.getValue();
                }
            }

            // The negative lookahead stops 报名表, 报名问卷, 报名材料 and 报名信息 from being read as an open
            // registration.
            Matcher signupAnyMatcher = Pattern.compile(
                    "([^，。；\\n]{3,50}?(?:比赛|大赛|考试|培训|活动))(?:现已|已经|开始|开放|正在)?报名(?!表|问卷|材料|信息)")
                    .matcher(text);
            MatchResult signupAny = new Regex(signupAnyMatcher.pattern()).find(text, 0);
            if (signupAny != null && (StringsKt.isBlank(hint)
                    || Pattern.compile("报名|报名表|报名问卷").matcher(query).find())) {
                String title = CourseTextUtils.cleanCourseName(signupAny.getGroupValues().get(1));
                // Greeting lead-ins that the lazy capture can swallow are stripped before the
                // length check.
                title = Pattern.compile("^(?:各位同学好?|各位同学|同学们|现发布|通知)[，,：: ]*")
                        .matcher(title).replaceAll("");
                // Only titles of 4 to 50 characters after stripping are accepted; otherwise
                // control moves on to the clause scan.
                if (title.length() >= 4 && title.length() < 51) {
                    return "报名" + title;
                }
            }
        }

        // Manual split of the query on commas, periods, semicolons and newlines; the last piece is
        // added after the loop so trailing text is kept, and adjacent delimiters give empty
        // pieces, e.g. "A，B。" yields ["A","B",""].
        Matcher clauseMatcher = Pattern.compile("[，,。；;\\n]").matcher(query);
        List<String> clauses;
        if (!clauseMatcher.find()) {
            clauses = Collections.singletonList(query.toString());
        } else {
            clauses = new ArrayList<>(10);
            int start = 0;
            do {
                clauses.add(query.subSequence(start, clauseMatcher.start()).toString());
                start = clauseMatcher.end();
            } while (clauseMatcher.find());
            clauses.add(query.subSequence(start, query.length()).toString());
        }
        for (String piece : clauses) {
            String clause = StringsKt.trim(piece).toString();
            // Labelled fields such as 地点： or 联系人： hold values rather than actions, so those
            // clauses are skipped.
            if (Pattern.compile("^(?:地点|地址|主讲人|联系人|会议号|备注)[:：]").matcher(clause).find()) {
                continue;
            }

            // Only three named activities (club recruitment, fire drill, morning run) trigger
            // here, with up to 35 characters of lead-in after a hosting verb.
            Matcher placeActivityMatcher = Pattern.compile(
                    "(?:举行|举办|开展|进行|参加)([^，。；\\n]{0,35}?(?:社团招新|消防安全演练|晨跑))")
                    .matcher(clause);
            MatchResult placeActivity = new Regex(placeActivityMatcher.pattern()).find(clause, 0);
            if (placeActivity != null) {
                String activity = CourseTextUtils.cleanCourseName(placeActivity.getGroupValues().get(1));
                // When the cleaned capture is exactly 晨跑 and the z check on 参加 passes, the verb is
                // restored so the summary reads as an action.
                if ("晨跑".equals(activity) && StringsKt.contains(clause, "参加", false)) {
                    activity = "参加晨跑";
                }
                return activity;
            }

            // 把/将 X 上传/提交… construction; X is lazily 2–40 characters, so it ends at the first
            // transfer verb.
            Matcher submitActivityMatcher = Pattern.compile(
                    "(?:把|将)(.{2,40}?)(上传|发送|交到|交至|提交|上交|报送)(?:到|至|给)?")
                    .matcher(clause);
            MatchResult submitActivity = new Regex(submitActivityMatcher.pattern()).find(clause, 0);
            if (submitActivity != null) {
                String material = CourseTextUtils.cleanCourseName(submitActivity.getGroupValues().get(1));
                if (material.length() >= 2 && material.length() < 41
                        && materialCore.containsMatchIn(material)) {
                    String action = submitActivity.getGroupValues().get(2);
                    // Arrow cases collapse the verbs: 发送, 交到, 交至 and 提交 all become 提交, e.g.
                    // 将实验报告交到学委 gives 提交 + cleaned 实验报告.
                    String shortAction = switch (action) {
                        case "报送" -> "报送";
                        case "上传" -> "上传";
                        case "上交" -> "上交";
                        default -> "提交";
                    };
                    return shortAction + material;
                }
            }

            // Command verb followed by a 2–60 character object; a clause with no such verb moves
            // straight to the next clause.
            Matcher cmdClusterMatcher = Pattern.compile(
                    "(收齐|讨论|确认|完成|归还|领取|上传|提交|上交|补交|填写|核对|登记|缴纳|上报)([^，。；\\n]{2,60})")
                    .matcher(clause);
            MatchResult cmdCluster = new Regex(cmdClusterMatcher.pattern()).find(clause, 0);
            if (cmdCluster == null) {
                continue;
            }

            String verb = cmdCluster.getGroupValues().get(1);
            CharSequence objectAll = cmdCluster.getGroupValues().get(2);
            // The object is cut at the first destination, conjunction or politeness word and only
            // the first piece is kept, e.g. 提交作业到邮箱 gives the object 作业.
            Matcher stopMatcher = Pattern.compile(
                    "(?:发送至|提交至|交至|交到|上传到|上传至|到|至|给|并|请|谢谢|不要|务必)")
                    .matcher(objectAll);
            List<String> objectParts;
            if (!stopMatcher.find()) {
                objectParts = Collections.singletonList(objectAll.toString());
            } else {
                objectParts = new ArrayList<>(10);
                int start = 0;
                do {
                    objectParts.add(objectAll.subSequence(start, stopMatcher.start()).toString());
                    start = stopMatcher.end();
                } while (stopMatcher.find());
                objectParts.add(objectAll.subSequence(start, objectAll.length()).toString());
            }
            String topic = CourseTextUtils.cleanCourseName(objectParts.get(0));
            topic = StringsKt.removePrefix(topic, "是否参加");
            topic = StringsKt.removePrefix(topic, "是否");
            topic = StringsKt.removePrefix(topic, "参加");
            // Topics shorter than 2 or longer than 45 characters, or failing the y checks for 到 or
            // 时间, are rejected.
            if (topic.length() < 2 || topic.length() >= 46
                    || StringsKt.startsWith(topic, "到", false)
                    || StringsKt.startsWith(topic, "时间", false)) {
                continue;
            }

            // Each verb has its own acceptance test; arrow cases do not fall through, so a
            // rejected topic simply continues with the next clause.
            switch (verb) {
                case "讨论" -> {
                    if (StringsKt.endsWith(topic, "意见", false)) {
                        return verb + topic;
                    }
                }
                case "确认" -> {
                    if (StringsKt.endsWith(topic, "志愿服务", false)) {
                        return verb + topic;
                    }
                }
                case "完成" -> {
                    if (Pattern.compile("学习|测试|登记|评教|核对").matcher(topic).find()) {
                        return verb + topic;
                    }
                }
                // For 归还, 领取 and 上传 the topic must pass materialCore and also mention 教材, 证书 or
                // 周记, while 上报 needs only materialCore.
                case "归还", "领取", "上传", "上报" -> {
                    if (materialCore.containsMatchIn(topic)) {
                        if (StringsKt.endsWith(topic, "教材", false)
                                || StringsKt.endsWith(topic, "证书", false)
                                || StringsKt.endsWith(topic, "周记", false)
                                || "上报".equals(verb)) {
                            return verb + topic;
                        }
                    }
                }
                case "收齐" -> {
                    if (materialCore.containsMatchIn(topic)) {
                        return verb + topic;
                    }
                }
                default -> {
                }
            }
        }

        // Title phase: body is cleaned from raw in the same way as text, and schedule is
        // normalized from hint, or from raw when the J check on hint holds.
        String body = CampusTextFormatter.formatTimeRanges(raw);
        String schedule = TaskTextParser.normalize(StringsKt.isBlank(hint) ? raw : hint);

        // Labelled topic such as 活动主题：…; its value stops at clause punctuation and is capped at 60
        // characters, and it takes top priority as the title.
        Matcher topicLabelMatcher = Pattern.compile(
                "(?:会议主题|活动主题|讲座主题|报告题目|事项|主题|活动名称|会议名称)\\s*[:：]\\s*([^；;，,。\\n]{2,60})")
                .matcher(body);
        MatchResult topicLabel = new Regex(topicLabelMatcher.pattern()).find(body, 0);

        // 书名号中第一个像通知/公告/办法的标题
        MatchResult titled = null;
        // Walks every 《…》 span of 5–100 characters and keeps the first whose content names a
        // notice, announcement, measure, plan or guide.
        Iterator<MatchResult> m = new Regex("《([^》]{5,100})》").findAll(body, 0).iterator();
        while (m.hasNext()) {
            MatchResult candidate = m.next();
            if (Pattern.compile("通知|公告|办法|方案|指南")
                    .matcher(candidate.getGroupValues().get(1)).find()) {
                titled = candidate;
                break;
            }
        }

        // Recruitment phrase: a 3–30 character event name, a role (audience, volunteer,
        // contestant, staff), then 招募 or 招聘.
        Matcher eventMatcher = Pattern.compile(
                "([\\u4e00-\\u9fa5A-Za-z0-9]{3,30}(?:大赛|比赛|论坛|活动))(观众|志愿者|参赛选手|工作人员)(?:招募|招聘)")
                .matcher(body);
        MatchResult event = new Regex(eventMatcher.pattern()).find(body, 0);
        // Quoted forum topic of 2–16 characters followed by 专题 or 主题; its text is appended to the
        // final title further down.
        Matcher forumMatcher = Pattern.compile(
                "(?:论坛|讲座|报告会)[“\"]([^”\"]{2,16})[”\"](?:专题|主题)")
                .matcher(body);
        MatchResult forum = new Regex(forumMatcher.pattern()).find(body, 0);

        String forumName = forum != null ? forum.getGroupValues().get(1) : null;

        String firstBody = null;
        Iterator<?> bodyLines = StringsKt.lines(body).iterator();
        while (bodyLines.hasNext()) {
            String line = (String) bodyLines.next();
            if (!StringsKt.isBlank(line)) {
                firstBody = line;
                break;
            }
        }
        // The first non-blank body line loses its leading emoji and punctuation before the
        // headline tests.
        firstBody = trimLeadingSymbols(firstBody == null ? "" : firstBody);

        // 多行文本或带链接时，首行可直接作为活动标题
        String feishuTitle = null;
        // A first line counts as a headline only when body passes the B check for a newline or
        // raw contains an http(s) link.
        boolean prefer = StringsKt.contains(body, '\n', false)
                || Pattern.compile("https?://").matcher(raw).find();
        // The headline must be 4–60 characters, contain no date or clock words and no clause
        // punctuation, and end in an event or notice noun optionally followed by a parenthesised
        // note; e.g. 校园开放日（第二场） qualifies, while 明天下午讲座 fails because of 明天.
        if (4 <= firstBody.length() && firstBody.length() < 61 && prefer
                && !Pattern.compile(
                "\\d{1,2}月\\d{1,2}|\\d{1,2}[:：]\\d{2}|(?:周|星期)[一二三四五六日天]|明天|今天|[一二三四五六七八九十两\\d]+[点时]")
                .matcher(firstBody).find()
                && Pattern.compile(
                "(?:活动|嘉年华|开放日|展览|论坛|讲座|报告会|交流会|会议|考试|比赛|大赛|报名|申报|通知|招募|招聘|征集|启事)(?:[（(][^）)]*[）)])?$")
                .matcher(firstBody).find()
                && !Pattern.compile("[，,。；;]").matcher(firstBody).find()) {
            feishuTitle = StringsKt.removePrefix(normalizeTitle(firstBody), "扬州大学");
        }

        // Hosting verb plus an event phrase of 3–70 characters; the result is used only when no
        // earlier title source exists.
        Matcher feishuEventMatcher = Pattern.compile(
                "(?:举办|开展|举行|组织|参加)(?:了|一场)?([^，,。；;\\n]{3,70}?(?:咨询活动|交流活动|主题活动|嘉年华(?:活动)?|活动|开放日|展览))")
                .matcher(body);
        MatchResult feishuEvent = new Regex(feishuEventMatcher.pattern()).find(body, 0);
        String eventTopic = null;
        if (feishuEvent != null) {
            String part = feishuEvent.getGroupValues().get(1);
            if (part != null) {
                // The event phrase is split on em dashes or runs of two or more hyphens before
                // CollectionsKt.lastOrNull picks one of the pieces.
                Matcher dashMatcher = Pattern.compile("—+|--+").matcher(part);
                List<String> dashSplit;
                if (!dashMatcher.find()) {
                    dashSplit = Collections.singletonList(part);
                } else {
                    dashSplit = new ArrayList<>(10);
                    int start = 0;
                    do {
                        dashSplit.add(part.subSequence(start, dashMatcher.start()).toString());
                        start = dashMatcher.end();
                    } while (dashMatcher.find());
                    dashSplit.add(part.subSequence(start, part.length()).toString());
                }

                part = CollectionsKt.lastOrNull(dashSplit);
                if (part != null) {
                    eventTopic = StringsKt.trim(
                            normalizeTitle(part),
                            '\u201c', '\u201d', '\"', '《', '》');
                }
            }
        }

        // Precedence: labelled topic, then recruitment event, then 《》 document, then the
        // first-line headline, then the hosted-event phrase, then the extractor titles.
        Regex eventKeywords = eventWords;
        String title = feishuTitle;
        if (topicLabel != null) {
            title = normalizeTitle(topicLabel.getGroupValues().get(1));
        } else if (event != null) {
            title = normalizeTitle("" + event.getGroupValues().get(1) + event.getGroupValues().get(2));
            boolean isRecruit = Pattern.compile("招募|招聘").matcher(event.getValue()).find();
            // Recruitment events get 招募 appended; otherwise the title is prefixed with 报名.
            title = isRecruit ? title + "招募" : "报名" + title;
        } else if (titled != null) {
            String documentTitle = titled.getGroupValues().get(1);

            // The document name loses parenthesised notes, leading 关于/转发/印发-style verbs
            // (repeated), year markers such as 2024年度, and a trailing 的通知/公告/办法-style ending.
            documentTitle = Pattern.compile("[（(][^）)]*[）)]").matcher(documentTitle).replaceAll("");
            documentTitle = Pattern.compile("^(?:关于|遴选|组织|开展|做好|申报|转发|印发)+")
                    .matcher(documentTitle).replaceAll("");
            documentTitle = Pattern.compile("\\d{4}(?:年度|年)?").matcher(documentTitle).replaceAll("");
            documentTitle = StringsKt.replace(documentTitle, "扬州大学", "", false);
            documentTitle = Pattern.compile("(?:派出人员)?的?(?:通知|公告|办法|方案|指南)$")
                    .matcher(documentTitle).replaceAll("");

            documentTitle = normalizeTitle(documentTitle);
            String verb = "";
            // The first of 申报, 报名, 申请 and 提交 found in the body, checked in that order, is prefixed
            // unless the title already contains it.
            for (String candidate : Arrays.asList("申报", "报名", "申请", "提交")) {
                if (StringsKt.contains(body, candidate, false)) {
                    verb = candidate;
                    break;
                }
            }
            if (!StringsKt.isBlank(verb) && !StringsKt.contains(documentTitle, verb, false)) {
                documentTitle = verb + documentTitle;
            }
            title = documentTitle;
        } else if (title == null) {
            if (eventTopic == null) {
                String noticeTitle = normalizeTitle(NoticeTitleExtractor.extractTitle(body));
                // Notice titles ending in a future-tense 会 (e.g. 到时会) are sentence fragments, so
                // they are dropped in favour of the task title.
                if (Pattern.compile("(?:时候|到时|届时|可能|将|也|还|都|就|才)会$").matcher(noticeTitle).find()) {
                    noticeTitle = null;
                }
                if (noticeTitle == null) {
                    noticeTitle = "";
                }
                String taskTitle = normalizeTitle(TaskTextParser.extractTitle(body));
                title = taskTitle;
                // The non-blank notice title wins if it passes the event check or the t checks for
                // 会 or 投票, or if the task title fails the event check; otherwise the task title
                // stays.
                if ((eventKeywords.containsMatchIn(noticeTitle)
                        || StringsKt.endsWith(noticeTitle, "会", false)
                        || StringsKt.endsWith(noticeTitle, "投票", false)
                        || !eventKeywords.containsMatchIn(taskTitle))
                        && !StringsKt.isBlank(noticeTitle)) {
                    title = noticeTitle;
                }
            } else {
                title = eventTopic;
            }
        }

        if (forumName != null && !StringsKt.contains(title, forumName, false)) {
            title = title + " · " + forumName;
        }

        String scheduledTitle;
        // With a hint and no labelled or 《》 title, the title is recomputed from the schedule text.
        if (topicLabel == null && titled == null && !StringsKt.isBlank(hint)) {
            scheduledTitle = normalizeTitle(NoticeTitleExtractor.extractTitle(schedule));
            // The condition reduces to a length below 4, e.g. a 3-character schedule title always
            // tries the task fallback.
            if ((!eventKeywords.containsMatchIn(scheduledTitle) || scheduledTitle.length() < 4)
                    && scheduledTitle.length() < 4) {
                String fallbackTitle = normalizeTitle(TaskTextParser.extractTitle(schedule));
                if (fallbackTitle.length() >= 2) {
                    scheduledTitle = fallbackTitle;
                } else if (StringsKt.isBlank(scheduledTitle)) {
                    scheduledTitle = title;
                }
            }
        } else {
            scheduledTitle = title;
        }

        // A 《》 document title is final and skips all later sign-up and material rules.
        if (titled != null) {
            return title;
        }
        if (StringsKt.isBlank(hint)) {
            schedule = body;
        }
        // The first of 报名, 申报 or 申请 in the schedule text becomes the sign-up word used by the next
        // two rules.
        Matcher registerMatcher = Pattern.compile("报名|申报|申请").matcher(schedule);
        MatchResult register = new Regex(registerMatcher.pattern()).find(schedule, 0);
        String signupWord = (register != null) ? register.getValue() : null;
        if (signupWord != null && StringsKt.endsWith(scheduledTitle, signupWord, false)
                && scheduledTitle.length() > signupWord.length()) {
            return signupWord + StringsKt.removeSuffix(scheduledTitle, signupWord);
        }

        // Only the first punctuation- or newline-delimited segment of body is needed, to check
        // whether the sign-up word appears early.
        Matcher segmentMatcher = Pattern.compile("[。；;\\n，,]").matcher(body);
        List<String> segments;
        if (!segmentMatcher.find()) {
            segments = Collections.singletonList(body);
        } else {
            segments = new ArrayList<>(10);
            int start = 0;
            do {
                segments.add(body.subSequence(start, segmentMatcher.start()).toString());
                start = segmentMatcher.end();
            } while (segmentMatcher.find());
            segments.add(body.subSequence(start, body.length()).toString());
        }
        String firstSentence = CollectionsKt.firstOrNull(segments);
        if (firstSentence == null) {
            firstSentence = "";
        }

        // An event-like title of 4+ characters without the sign-up word gets it prefixed when a
        // hint is present or the first sentence contains that word.
        if (signupWord != null && scheduledTitle.length() >= 4
                && eventKeywords.containsMatchIn(scheduledTitle)
                && !StringsKt.contains(scheduledTitle, signupWord, false)) {
            if (!StringsKt.isBlank(hint) || StringsKt.contains(firstSentence, signupWord, false)) {
                return StringsKt.take(signupWord + scheduledTitle, 40);
            }
        }

        // Event notices without a hint skip both material patterns, so a lecture notice is not
        // summarised as 提交X.
        boolean specificMaterial = StringsKt.isBlank(hint) && isEventNotice(raw);

        MatchResult submitThing = null;
        if (!specificMaterial) {
            // An object of up to 16 characters ending in a material noun, then a submission verb;
            // the lazy quantifier keeps the object as short as possible.
            Matcher submitThingMatcher = Pattern.compile(
                    "(?:把|将)?([\\u4e00-\\u9fa5A-Za-z0-9]{1,16}?(?:报告|材料|作业|论文|记录表|申请表|报名表|初稿|回执|证件|名单|截图|照片|书))\\s*(?:交到|交至|提交|上交|上传|归还)")
                    .matcher(schedule);
            submitThing = new Regex(submitThingMatcher.pattern()).find(schedule, 0);
        }

        MatchResult signupAction = null;
        if (!specificMaterial) {
            // Verb then object; the lazy 0–18 character prefix means 提交实验报告 captures 实验报告 as the
            // whole object.
            Matcher signupActionMatcher = Pattern.compile(
                    "(提交|上交|递交|报送|上传|补交|填写|领取|归还|交|领|取|还)\\s*([\\u4e00-\\u9fa5A-Za-z0-9]{0,18}?(?:实验报告|报告|材料|作业|论文|记录表|申请表|报名表|报名问卷|问卷|初稿|回执|证件|名单|截图|照片|学费|书))")
                    .matcher(schedule);
            signupAction = new Regex(signupActionMatcher.pattern()).find(schedule, 0);
        }

        if (signupAction != null) {
            String object = signupAction.getGroupValues().get(2);
            // A bare generic object like 材料 or 报告 gives way to an event-like schedule title.
            boolean weakObject = Arrays.asList("材料", "报告", "表").contains(object);
            if (!weakObject || !eventKeywords.containsMatchIn(scheduledTitle)) {
                String action = normalizeTitle(signupAction.getValue());
                return StringsKt.startsWith(scheduledTitle, action, false) && scheduledTitle.length() > action.length()
                        ? scheduledTitle
                        : action;
            }
        }

        if (submitThing != null) {
            // Only captured objects of 3 to 18 characters are considered.
            int length = submitThing.getGroupValues().get(1).length();
            if (3 <= length && length < 19) {
                String subject = normalizeTitle(submitThing.getGroupValues().get(1));
                // Repeated lead words such as 请, 务必, 把, 将 and 前 are stripped from the start; a
                // subject that then fails the y check for 交 and keeps 2+ characters becomes 提交 +
                // subject.
                subject = Pattern.compile("^(?:请|务必|把|将|前)+").matcher(subject).replaceAll("");
                if (subject.length() >= 2 && !StringsKt.startsWith(subject, "交", false)) {
                    return "提交" + subject;
                }
            }
        }

        // The schedule title is used unless it fails the J check or equals one of the placeholder
        // words.
        if (!StringsKt.isBlank(scheduledTitle)
                && !Arrays.asList("新的待办", "时间", "地点").contains(scheduledTitle)) {
            return scheduledTitle;
        }

        // Last resort: split on sentence and clause punctuation (not newlines), normalize each
        // piece, and return the first of 2+ characters containing a submitWords verb.
        Matcher sentenceMatcher = Pattern.compile("[。；;，,]").matcher(body);
        List<String> sentences;
        if (!sentenceMatcher.find()) {
            sentences = Collections.singletonList(body);
        } else {
            sentences = new ArrayList<>(10);
            int start = 0;
            do {
                sentences.add(body.subSequence(start, sentenceMatcher.start()).toString());
                start = sentenceMatcher.end();
            } while (sentenceMatcher.find());
            sentences.add(body.subSequence(start, body.length()).toString());
        }
        List<String> normalizedSentences = new ArrayList<>(sentences.size());
        for (String candidate : sentences) {
            normalizedSentences.add(normalizeTitle(candidate));
        }
        for (String normalized : normalizedSentences) {
            if (normalized.length() >= 2 && submitWords.containsMatchIn(normalized)) {
                return normalized;
            }
        }

        title = normalizeTitle(body);
        // When even the normalized body fails the J check, the placeholder 新的待办 is returned.
        return StringsKt.isBlank(title) ? "新的待办" : title;
    }

    /**
     * Convenience entry that calls extractSummary with an empty hint.
     */
    public static String summarize(String raw) {
        return extractSummary(raw, "");
    }

    /**
     * True on a labelled topic or any 《》 span of 5–100 characters, on a multi-line text whose
     * headline passes the event-title tests, or on a hosting verb followed by an event phrase
     * anywhere.
     */
    public static boolean isEventNotice(String raw) {
        String text = CampusTextFormatter.formatTimeRanges(raw);

        if (Pattern.compile(
                "(?:会议主题|活动主题|讲座主题|报告题目|事项|主题|活动名称|会议名称)\\s*[:：]\\s*([^；;，,。\\n]{2,60})")
                .matcher(text).find()
                || Pattern.compile("《([^》]{5,100})》").matcher(text).find()) {
            return true;
        }

        String firstLine = null;
        Iterator<?> lines = StringsKt.lines(text).iterator();
        while (lines.hasNext()) {
            String line = (String) lines.next();
            if (!StringsKt.isBlank(line)) {
                firstLine = line;
                break;
            }
        }
        String headline = trimLeadingSymbols(firstLine == null ? "" : firstLine);

        // Unlike the extractSummary headline test, this one bans clause punctuation within the
        // same regex and does not check month-day dates.
        if (StringsKt.contains(text, '\n', false)
                && 4 <= headline.length() && headline.length() < 61
                && !Pattern.compile(
                "[，,。；;]|\\d{1,2}[:：]\\d{2}|(?:周|星期)[一二三四五六日天]|明天|今天|[一二三四五六七八九十两\\d]+[点时]")
                .matcher(headline).find()) {
            boolean eventTitle = Pattern.compile(
                    "(?:活动|嘉年华|开放日|展览|论坛|讲座|报告会|交流会|会议|考试|比赛|大赛|报名|申报|通知|招募|招聘|征集|启事)(?:[（(][^）)]*[）)])?$")
                    .matcher(headline).find();
            if (eventTitle) {
                return true;
            }
        }

        return Pattern.compile(
                "(?:举办|开展|举行|组织|参加)(?:了|一场)?([^，,。；;\\n]{3,70}?(?:咨询活动|交流活动|主题活动|嘉年华(?:活动)?|活动|开放日|展览))")
                .matcher(text).find();
    }

    /**
     * Applies leadingSymbols to the line and passes the result through trim.
     */
    public static String trimLeadingSymbols(String line) {
        String stripped = StringsKt.trim(leadingSymbols.replace(line, "")).toString();
        return stripped;
    }

    /** 去掉时间表达和标点后若不剩内容，说明该子句只是时间说明。 */
    public static boolean isActionable(String clause) {
        // Text with no time expression at all returns false.
        if (!timePattern.containsMatchIn(clause)) {
            return false;
        }
        String stripped = timePattern.replace(trimLeadingSymbols(clause), " ");

        // Whitespace, punctuation and symbols are removed, so only letters, digits and CJK
        // characters can leave a remainder.
        Pattern p = Pattern.compile("[\\s\\p{P}\\p{S}\\p{So}]+");
        String remainder = p.matcher(stripped).replaceAll("");
        return StringsKt.isBlank(remainder);
    }

    /**
     * Tries, in order: a labelled place, the first place-like clause, TaskTextParser content from
     * the whole text, and a meeting number; returns "" when all fail.
     */
    public static String extractLocation(String raw) {
        String text = CampusTextFormatter.formatTimeRanges(raw);

        // Labels accept 为 or 是 as well as colons; the value stops at clause punctuation and is
        // capped at 70 characters.
        Matcher labeledMatcher = Pattern.compile(
                "(?:会议地点|活动地点|上课地点|提交地点|集合地点|地点|地址)\\s*[:：为是]\\s*([^，,；;。\\n]{2,70})")
                .matcher(text);
        MatchResult labeled = new Regex(labeledMatcher.pattern()).find(text, 0);
        if (labeled != null) {
            CharSequence candidate = labeled.getGroupValues().get(1);

            // The labelled value is cut where a spaced follow-up label (时间, 主讲…) or a request word
            // begins, and only the first piece is kept.
            Matcher stopMatcher = Pattern.compile(
                    "\\s+(?:时间|主讲|联系人|要求|备注)|(?:请|并请|务必|届时|需要)")
                    .matcher(candidate);
            List<String> parts;
            if (!stopMatcher.find()) {
                parts = Collections.singletonList(candidate.toString());
            } else {
                parts = new ArrayList<>(10);
                int start = 0;
                do {
                    parts.add(candidate.subSequence(start, stopMatcher.start()).toString());
                    start = stopMatcher.end();
                } while (stopMatcher.find());
                parts.add(candidate.subSequence(start, candidate.length()).toString());
            }
            String stripped = StringsKt.trim(parts.get(0)).toString();
            if (!StringsKt.isBlank(stripped)) {
                return StringsKt.take(cleanText(stripped), 60);
            }
        }

        Matcher clauseMatcher = Pattern.compile("[，,；;。\\n]").matcher(text);
        List<String> clauses;
        if (!clauseMatcher.find()) {
            clauses = Collections.singletonList(text);
        } else {
            clauses = new ArrayList<>(10);
            int start = 0;
            do {
                clauses.add(text.subSequence(start, clauseMatcher.start()).toString());
                start = clauseMatcher.end();
            } while (clauseMatcher.find());
            clauses.add(text.subSequence(start, text.length()).toString());
        }

        List<String> placeClauses = new ArrayList<>();
        for (String clause : clauses) {
            // A place-like clause has 在, 于 or 至 within 24 characters before a campus or building
            // noun.
            if (Pattern.compile(
                    "(?:在|于|至).{0,24}(?:校区|教室|图书馆|报告厅|会议室|号楼|办公室|实验室|体育馆)")
                    .matcher(clause).find()) {
                placeClauses.add(clause);
            }
        }

        List<String> venueClauses = new ArrayList<>();
        for (String clause : placeClauses) {
            // Clauses with negations (不在, 非…校区) or workplace wording are excluded so they are not
            // read as the venue.
            if (!Pattern.compile(
                    "不在|不去|无需前往|非.{0,12}校区|工作单位|就职|供职")
                    .matcher(clause).find()) {
                venueClauses.add(clause);
            }
        }

        List<String> locations = new ArrayList<>(venueClauses.size());
        for (String clause : venueClauses) {
            String extracted = TaskTextParser.extractVenue(clause);
            locations.add(cleanText(extracted));
        }

        // The first clause whose extracted content passes the J check is returned.
        for (String location : locations) {
            if (!StringsKt.isBlank(location)) {
                return location;
            }
        }

        String extracted = TaskTextParser.extractVenue(text);
        extracted = cleanText(extracted);
        // Fallback content is rejected when it starts with a negation or 本次/此次, or mentions
        // purpose phrases such as 旨在.
        if (!StringsKt.isBlank(extracted)
                && !Pattern.compile("^(?:非|不在|不去|本次|此次)|竞赛系|旨在|为了|为促进")
                .matcher(extracted).find()) {
            return extracted;
        }

        // Three groups of three digits, optionally separated by a space or hyphen; the case flags
        // let ID match in any case, e.g. 会议号：123 456 789 yields the fixed label plus 123 456 789.
        Matcher meetingMatcher = Pattern.compile(
                "(?:腾讯会议|钉钉会议)\\s*(?:会议号|号码|ID)?\\s*[:：]?\\s*(\\d{3}[ -]?\\d{3}[ -]?\\d{3})",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                .matcher(text);
        MatchResult match = new Regex(meetingMatcher.pattern()).find(text, 0);
        if (match != null) {
            return "腾讯会议 " + match.getGroupValues().get(1);
        }
        return "";
    }

    public static final String cleanText(String s) {
        // Strips leading symbols, then passes the result to StringsKt.trim with spaces, commas, colons
        // and 的.
        return StringsKt.trim(trimLeadingSymbols(s), ' ', '，', ',', '：', ':', '的');
    }

    /**
     * Shared title cleaner: leading symbols, time spans, empty parentheses, lead-in phrases and
     * whitespace are handled in that order, and the result goes through StringsKt.take with 40.
     */
    public static final String normalizeTitle(String text) {
        String stripped = trimLeadingSymbols(text);

        String noTime = timePattern.replace(stripped, " ");

        // Parentheses holding nothing but whitespace are removed, as left behind when a time span
        // inside them is replaced with a space.
        Pattern emptyParens = Pattern.compile("[（(]\\s*[）)]");
        noTime = emptyParens.matcher(noTime).replaceAll("");

        // The group repeats, so chained lead-ins like 各位同学好请务必 go in one match; the longer
        // alternatives are listed first, e.g. 同学们好，提交作业 becomes 提交作业.
        Pattern leader = Pattern.compile(
                "^(?:@全体成员|@所有人|各位同学好|各位同学|同学们好|同学们|大家好|通知|温馨提示|请大家|请同学们|请|务必|记得|关于|现发布|现将|发布|开展|举办|举行|组织|参加|出席|参与|想参加的同学|有意向的同学|感兴趣的同学|有意者|欢迎大家)+[：:，, ]*");
        String processed = leader.matcher(noTime).replaceAll("");
        processed = StringsKt.trim(processed, ' ', '，', ',', '。', '：', ':', '的', '于', '在', '前', '后');
        Pattern spaces = Pattern.compile("\\s+");
        // All remaining whitespace is removed, so Latin words separated by spaces run together.
        processed = spaces.matcher(processed).replaceAll("");
        return StringsKt.take(processed, 40);
    }
}
