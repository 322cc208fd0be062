/*
 * Picks a short title for a free-text notice. extractTitle normalizes the text with
 * TaskTextParser.normalize and tries three early exits in order: a 《form》 after a submit verb, a
 * 关于…的通知 phrase, then a cleaned 《book title》. If none yields a result, it splits the text into
 * sentences and scores candidate phrases in each one from contest quotes, keyword rules,
 * recruiting, deadlines and submit verbs. It keeps the best score after a five-point penalty per
 * sentence position. cleanTitle and stripPunctuation share the noise and date-time tables, and
 * every scored candidate goes through cleanTitle before it is compared.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Holds no instance state; every member is static.
 */
public abstract class NoticeTitleExtractor {
   /**
    * scanBackward tests whether the up to three characters left of the cursor end with any entry,
    * so entries of one to three characters (于, 定于, 兹定于) all stop the scan and are left out of the
    * result.
    */
   public static final List LEFT_STOP_WORDS = CollectionsKt.listOf(new String[]{"召开", "举办", "举行", "组织", "开展", "进行", "安排", "参加", "出席", "参与", "完成", "做好", "定于", "兹定于", "拟于", "现将", "关于", "对于", "同时", "另外", "本次", "此次", "这次", "届时", "通知", "以及", "并且", "此外", "统一", "开始", "于", "在", "到", "去", "为", "向", "从", "请", "各", "每", "该", "并", "及", "和", "与", "的", "有", "前"});
   /**
    * Checked with startsWith at the cursor in scanForward, so a phrase ends just before words such
    * as 时间 or 地点.
    */
   public static final List RIGHT_STOP_WORDS = CollectionsKt.listOf(new String[]{"统一", "具体", "相关", "另行", "届时", "请", "开始", "并将", "并以", "并附", "时间", "日期", "截至", "截止", "时分", "方式", "地点", "要求", "须知"});
   /**
    * Only scanBackward uses these; a character such as 楼 directly left of the cursor ends the
    * scan, so the place name is not included.
    */
   public static final Set PLACE_SUFFIX_CHARS = SetsKt.setOf(new Character[]{'楼', '口', '门', '站', '处', '所', '号', '层'});
   /**
    * Includes the word characters 请 and 的, which isWordChar alone would let through, so a forward
    * scan also stops at them.
    */
   public static final Set PUNCTUATION_CHARS = SetsKt.setOf(new Character[]{'请', '的', '，', ',', '。', '；', ';', '！', '!', '？', '?', '、', '：', ':'});
   /**
    * Matches segments made up only of a greeting or closing, optionally with a mention and
    * punctuation around it; extractTitle drops such segments.
    */
   public static final Regex GREETING_PATTERN = new Regex("^[\\s，,。！!~～：:、]*(?:@全体成员|@所有人)?[\\s，,。！!~～：:、]*(?:同学们?好|各位(?:同学|老师|同事|家长)?好?|大家好|同志们|亲们|全体成员|各位|通知|重要通知|紧急通知|补充通知|温馨提示|友情提醒|友情提示|以上|特此通知|谢谢(?:大家|配合)?|收到|收到请回复)[\\s，,。！!~～：:、]*$");
   /**
    * Deleted outright: mentions, bracketed tags of up to 24 characters, tildes and ellipses, quote
    * marks, and meeting-number runs of four or more digits.
    */
   public static final List NOISE_PATTERNS = CollectionsKt.listOf(new Regex[]{new Regex("@全体成员|@所有人"), new Regex("【[^】]{0,24}】|\\[[^\\]]{0,24}]"), new Regex("[~～]+|\\.{3,}|…+"), new Regex("[“”\"「」『』]"), new Regex("(?:会议号|会议\\s*ID|会议id|腾讯会议)\\s*[:：]?\\s*[\\d\\s\\-]{4,}")});
   /**
    * Replaced with a space rather than deleted, which lets the last pattern see a 前 that followed
    * a removed expression: "周五前提交" becomes " 前提交", then " 提交".
    */
   public static final List DATE_TIME_PATTERNS = CollectionsKt.listOf(new Regex[]{new Regex("(?:下下|下个|下|本|这|这个)?\\s*(?:周|星期|礼拜)[一二三四五六日天末]"), new Regex("(?:今[天日]|明[天日]|后[天日]|大后天|昨[天日])"), new Regex("[一二三四五六七八九十\\d]{1,2}\\s*月\\s*[一二三四五六七八九十\\d]{1,3}\\s*[日号]"), new Regex("[一二三四五六七八九十\\d]{1,2}\\s*[点时](?:\\s*(?:半|一刻|三刻|[一二三四五六七八九十\\d]{1,2}\\s*分))?"), new Regex("\\d{1,2}\\s*[:：]\\s*\\d{2}"), new Regex("(?:凌晨|早上|早晨|清晨|上午|中午|下午|傍晚|晚上|夜里|夜晚|晚自习|第一节课|第二节课|第三节课|第四节课)"), new Regex("(?:之前|以前|截止|为止)"), new Regex("(?<=\\s)前(?=[\\u4e00-\\u9fa5])|^前(?=[\\u4e00-\\u9fa5])")});
   /**
    * Stripped repeatedly by cleanTitle until nothing changes; 还 counts as filler only when 请, 需,
    * 要, 得 or 有 follows it.
    */
   public static final Regex LEADING_FILLER_PATTERN = new Regex("^(?:请(?:大家|各位|同学们|各|有意向的|有意愿的)?|麻烦|劳烦|务必|记得|注意|现|目前|另|并|同时|还(?=请|需|要|得|有)|也|因此|所以|需要|拟|于)+");
   /**
    * Anchored at the end, so only closing requests such as 请大家转告 or 特此通知 at the tail are removed.
    */
   public static final Regex TRAILING_NOTICE_PATTERN = new Regex("(?:[，,]?\\s*(?:请(?:大家|各位|同学们|同学)?(?:相互|互相)?(?:转告|通知|注意|留意|配合|准时参加|按时参加)|特此通知|谢谢(?:大家|配合|各位)?|收到请回复|逾期(?:不候|自负)|过时不候|望周知|具体安排另行通知|另行通知))+$");
   /**
    * Removes a leading grade such as "2023级" from roles and titles.
    */
   public static final Regex GRADE_PATTERN = new Regex("^\\d{2,4}\\s*级");
   public static final Set FILLER_WORDS = SetsKt.setOf(new String[]{"开始", "然后", "接着", "已经", "马上", "准备", "现在", "及", "并且", "同时", "另外", "统一", "一起", "尽快", "及时", "务必", "各位", "同学"});
   /**
    * Built once on first getValue; each KeywordRule supplies keywords, maxWidth, reverse, score
    * and tag as read in extractTitle.
    */
   public static final Lazy TITLE_RULES = LazyKt.lazy(new EventKeywordsProvider(1));
   /**
    * For rules tagged meeting-generic, a phrase ending in one of these is discarded; this covers
    * words like 机会 and 社会 as well as 开会 and 会议.
    */
   public static final List MEETING_WORDS = CollectionsKt.listOf(new String[]{"机会", "社会", "学会", "体会", "聚会", "工会", "协会", "委员会", "晚会", "舞会", "开会", "参会", "到会", "散会", "大会", "会议", "班会", "团会", "例会"});
   /**
    * Used twice: keyword-rule phrases starting with one of these are rejected, and the earliest
    * one in a segment becomes the action verb.
    */
   public static final List SUBMIT_WORDS = CollectionsKt.listOf(new String[]{"提交", "上交", "递交", "报送", "上报", "上传", "填写", "完成", "缴纳", "交纳", "缴交", "交费", "缴费", "充值", "领取", "领用", "发放", "打印", "下载", "安装", "注册", "预约", "登记", "统计", "核对", "确认", "参加", "出席", "参与", "签订", "归还", "补交"});
   /**
    * Ranks the verb-plus-object hit above material hand-ins (74) and bare 报名 (70), but below
    * recruiting (91), deadlines (96) and contests (98).
    */
   public static final int ACTION_SCORE = 82;
   /**
    * Group 1 is the verb character and group 2 is a lazy run of up to 8 characters ending in a
    * material noun, so "交实验报告" yields "交" plus "实验报告".
    */
   public static final Regex SUBMIT_MATERIAL_PATTERN = new Regex("(交|领|取|送|发|还)\\s*([\\u4e00-\\u9fa5A-Za-z0-9]{0,8}?(?:材料|表|表格|报告|作业|论文|书|卡|证件|名单|截图|照片|初稿|回执|押金))");
   /**
    * Captures the object in a 把/将 X 交 construction; extractTitle prefixes the result with 交.
    */
   public static final Regex SUBMIT_BY_PATTERN = new Regex("(?:把|将)\\s*([\\u4e00-\\u9fa5A-Za-z0-9]{0,8}?(?:材料|表|表格|报告|作业|论文|书|卡|证件|名单|截图|照片|初稿|回执))\\s*(?:交|送|发|给|上传|提交)");
   public static final Regex RECRUIT_PATTERN = new Regex("招募|招聘|招新|纳新|补招|选拔");
   /**
    * Example: “优秀班干部”评选 gives the groups 优秀班干部, "" and 评选, which join to 优秀班干部评选.
    */
   public static final Regex CONTEST_PATTERN = new Regex("[“\"「『]([^”\"」』]{2,20})[”\"」』]([\\u4e00-\\u9fa5A-Za-z0-9]{0,6}?)(投票|评选|选聘|申报|报名|测评|竞赛|比赛|培训|讲座|考试|检查|问卷|调查|评议|推荐|征集)");
   public static final Regex BOOK_TITLE_PATTERN = new Regex("《\\s*([^》]{4,60}?)\\s*》");
   public static final Regex NOTICE_SUFFIX_PATTERN = new Regex("(通知|公告|通报|方案|办法|细则|意见|决定|指南|须知|说明)\\s*$");
   /**
    * Strips a trailing bracketed note of up to 12 characters, so "…通知（第二批）" still passes the
    * suffix test.
    */
   public static final Regex PAREN_SUFFIX_PATTERN = new Regex("[（(][^）)]{0,12}[）)]\\s*$");
   public static final Regex NOTICE_TAIL_PATTERN = new Regex("(?:的通知|的公告|的通报|的函|的请示|的批复|通知|公告|通报)\\s*$");
   public static final Regex LEAD_VERB_PATTERN = new Regex("^(?:关于|印发的?|转发的?|印发|转发|做好|开展|组织|举办|遴选|选拔|评选|推荐|征集|申报|报送|参加)+");
   /**
    * Removes a leading four-digit year starting with 19 or 20, with an optional 年 or 年度.
    */
   public static final Regex YEAR_PREFIX_PATTERN = new Regex("^(?:19|20)\\d{2}\\s*(?:年度|年)?\\s*");
   /**
    * Matches a leading school name of 2 to 10 ideographs; it is removed only when at least 6
    * characters remain after it.
    */
   public static final Regex SCHOOL_NAME_PATTERN = new Regex("^[\\u4e00-\\u9fa5]{2,10}(?:大学|学院|学校)");
   /**
    * Every entry has two characters, which is why the title is cut at position + 2.
    */
   public static final List EVENT_TYPE_WORDS = CollectionsKt.listOf(new String[]{"项目", "基金", "活动", "比赛", "大赛", "竞赛", "评选", "课题", "计划", "论坛", "会议", "培训", "招聘", "选聘", "方案", "工程"});
   /**
    * The first entry in list order found anywhere in the text wins, not the one that appears
    * earliest.
    */
   public static final List SIGNUP_WORDS = CollectionsKt.listOf(new String[]{"申报", "申请", "报名", "填报", "提交", "缴费", "缴纳", "领取", "参与", "参加", "投票", "确认"});
   /**
    * distinct drops the repeated 集合.
    */
   public static final List ACTION_VERBS = CollectionsKt.distinct(CollectionsKt.listOf(new String[]{"提交", "上交", "递交", "报送", "上传", "填写", "完成", "缴纳", "交纳", "领取", "发放", "报名", "参加", "出席", "参与", "召开", "举办", "举行", "组织", "开展", "进行", "投票", "评选", "选聘", "招募", "招聘", "申请", "申报", "办理", "签到", "集合", "报到", "检查", "考核", "考试", "答辩", "面试", "体检", "接种", "培训", "缴费", "交费", "充值", "私信", "回复", "联系", "确认", "下载", "安装", "打印", "注册", "选课", "退课", "请假", "搬迁", "归还", "还书", "预约", "登记", "统计", "核对", "修改", "更新", "开会", "集合"}));
   /**
    * Rejects hits that end in a room number such as "302室".
    */
   public static final Regex ROOM_NUMBER_PATTERN = new Regex("[0-9]{2,}\\s*[会室厅]$");

   // Walks left from end until a stop word, a non-word char or a place suffix char is reached.
   public static String scanBackward(String text, int end, int maxLen) {
      int start;
      // Stops after maxLen characters, so the result is never longer than maxLen. Example: "教学楼开会"
      // scanned from end 5 passes 会 and 开, then finds 楼 at index 2 and returns "开会".
      for(start = end; start > 0 && end - start < maxLen; --start) {
         // The stop-word test runs before the character test, so a stop word directly left of the
         // cursor ends the scan without being taken in.
         String lastChars = text.substring(Math.max(0, start - 3), start);
         boolean stopWordBefore = false;
         for (String suffix : (List<String>) LEFT_STOP_WORDS) {
            if (StringsKt.endsWith(lastChars, suffix, false)) {
               stopWordBefore = true;
               break;
            }
         }

         if (stopWordBefore) {
            break;
         }

         char ch = text.charAt(start - 1);
         if (!isWordChar(ch)) {
            break;
         }

         if (PLACE_SUFFIX_CHARS.contains(ch)) {
            break;
         }
      }

      String result = text.substring(start, end);
      // The result can be empty when the very first character left of end stops the scan.
      return StringsKt.trim(result).toString();
   }

   // Walks right from start until a stop word, a non-word char or punctuation is reached.
   public static String scanForward(String text, int start, int maxLen) {
      int end;
      for(end = start; end < text.length() && end - start < maxLen; ++end) {
         boolean stopWordAhead = false;
         for (String prefix : (List<String>) RIGHT_STOP_WORDS) {
            // Example: scanForward("提交实验报告时间", 2, 10) stops at 时间 and returns "实验报告".
            if (text.startsWith(prefix, end)) {
               stopWordAhead = true;
               break;
            }
         }

         if (stopWordAhead) {
            break;
         }

         char ch = text.charAt(end);
         if (!isWordChar(ch) || PUNCTUATION_CHARS.contains(ch)) {
            break;
         }
      }

      String result = text.substring(start, end);
      return StringsKt.trim(result).toString();
   }

   // CJK ideographs, ASCII letters and digits.
   public static boolean isWordChar(char ch) {
      return '一' <= ch && ch < '龦' || 'A' <= ch && ch < '[' || 'a' <= ch && ch < '{' || '0' <= ch && ch < ':';
   }

   /**
    * Returns "" for null or blank input and never returns null.
    */
   public static String extractTitle(String text) {
      if (text != null && !StringsKt.isBlank(text)) {
         String normalized = TaskTextParser.normalize(text);
         // Returns the whole match, verb and brackets included, such as "填写《学生信息表》", without
         // passing it through cleanTitle.
         Pattern formPattern = Pattern.compile("(提交|填写|上交|完成|下载|阅读|签署)\\s*《([^》]{2,20})》");
         Matcher formMatcher = formPattern.matcher(normalized);
         if (formMatcher.find(0)) {
            return StringsKt.trim(formMatcher.group()).toString();
         }

         // The lazy group takes the shortest run inside one sentence that reaches 的通知.
         Matcher aboutMatcher = Pattern.compile("关于([^。！？\\n]{2,60}?)的通知").matcher(normalized);
         if (aboutMatcher.find(0)) {
            return StringsKt.trim(aboutMatcher.group(1)).toString();
         }

         String bookTitle = null;
         MatchResult bookMatch = BOOK_TITLE_PATTERN.find(normalized, 0);
         if (bookMatch != null) {
            String bookInner = StringsKt.trim(bookMatch.getGroupValues().get(1)).toString();
            String base = StringsKt.trim(PAREN_SUFFIX_PATTERN.replace(bookInner, "")).toString();
            // Only book titles that end like a notice (通知, 方案, 办法…) are reworked; any other 《…》
            // falls through to sentence scoring.
            if (NOTICE_SUFFIX_PATTERN.containsMatchIn(base)) {
               // Strip notice suffixes, leading verbs and trailing parentheses until stable, at most five rounds.
               for (int round = 0; round < 5; ++round) {
                  String stripped = StringsKt.trim(NOTICE_TAIL_PATTERN.replace(base, "")).toString();
                  String cleaned = StringsKt.trim(PAREN_SUFFIX_PATTERN.replace(StringsKt.trim(LEAD_VERB_PATTERN.replace(stripped, "")).toString(), "")).toString();
                  // Stops once a round changes nothing, so a title such as "关于开展…的通知" loses both
                  // its verbs and its tail.
                  if (cleaned.equals(base)) {
                     base = cleaned;
                     break;
                  }

                  base = cleaned;
               }

               String title = StringsKt.trim(YEAR_PREFIX_PATTERN.replace(base, "")).toString();
               MatchResult schoolMatch = SCHOOL_NAME_PATTERN.find(title, 0);
               if (schoolMatch != null) {
                  // getLast is inclusive, so the tail starts right after the school name.
                  String tail = title.substring(schoolMatch.getRange().getLast() + 1);
                  String tailTrimmed = StringsKt.trim(tail).toString();
                  if (tailTrimmed.length() >= 6) {
                     title = tailTrimmed;
                  }
               }

               ArrayList<Integer> positions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(EVENT_TYPE_WORDS, 10));
               for (String typeWord : (List<String>) EVENT_TYPE_WORDS) {
                  // lastIndexOf returns -1 for absent words, and the filter below drops those.
                  positions.add(StringsKt.lastIndexOf(title, typeWord, StringsKt.getLastIndex(title), false));
               }

               ArrayList<Integer> strong = new ArrayList<>();
               for (Integer position : positions) {
                  // Positions below 4 are ignored, so a cut always keeps at least 6 characters.
                  if (position >= 4) {
                     strong.add(position);
                  }
               }

               // Cut the title right after the last event type word.
               Integer lastTypeWord = CollectionsKt.maxOrNull(strong);
               // Cuts only when something follows the word. Example: "创新创业训练计划项目立项" has 项目 at 8,
               // so it becomes "创新创业训练计划项目".
               if (lastTypeWord != null && lastTypeWord + 2 < title.length()) {
                  title = title.substring(0, lastTypeWord + 2);
               }

               // Titles shorter than 4 characters leave bookTitle null, and sentence scoring takes
               // over.
               if (title.length() >= 4) {
                  String signupWord = null;
                  for (String word : (List<String>) SIGNUP_WORDS) {
                     if (StringsKt.contains(normalized, word, false)) {
                        signupWord = word;
                        break;
                     }
                  }

                  String action = signupWord != null ? signupWord : "";
                  // The signup word is prepended unless the title already starts with it, for
                  // example "申报" + "创新创业训练计划项目".
                  bookTitle = cleanTitle(action.length() > 0 && !StringsKt.startsWith(title, action, false) ? action + title : title);
               }
            }
         }

         if (bookTitle != null) {
            return bookTitle;
         }

         // Splits on newlines and sentence-ending punctuation, treating a run of them as one
         // break; the manual loop keeps the final piece, and empty pieces are dropped by the
         // length filter below.
         Pattern sepPattern = Pattern.compile("[\\n。；;！!？?]+");
         Matcher sepMatcher = sepPattern.matcher(normalized);
         List segments;
         if (!sepMatcher.find()) {
            segments = CollectionsKt.listOf(normalized);
         } else {
            ArrayList<String> pieces = new ArrayList<>(10);
            int from = 0;

            do {
               pieces.add(normalized.subSequence(from, sepMatcher.start()).toString());
               from = sepMatcher.end();
            } while(sepMatcher.find());

            pieces.add(normalized.subSequence(from, normalized.length()).toString());
            segments = pieces;
         }

         ArrayList<String> trimmedSegments = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(segments, 10));
         for (String seg : (List<String>) segments) {
            trimmedSegments.add(StringsKt.trim(seg).toString());
         }

         ArrayList<String> candidates = new ArrayList<>();
         for (String seg : trimmedSegments) {
            if (seg.length() >= 3) {
               String segTrimmed = StringsKt.trim(seg).toString();
               // Example: "下午3点" reduces to "3" after stripPunctuation, fewer than 3 characters,
               // so it is skipped.
               if (GREETING_PATTERN.matches(segTrimmed) || stripPunctuation(seg).length() < 3) {
                  continue;
               }

               candidates.add(seg);
            }
         }

         if (candidates.isEmpty()) {
            // With no usable sentence, the whole text is cleaned and returned.
            return cleanTitle(normalized);
         }

         // Starts at MIN_VALUE so the first non-empty segment title always wins; the result stays
         // "" only if every segment title is empty.
         int bestScore = Integer.MIN_VALUE;
         String bestTitle = "";
         int idx = 0;

         for (String seg : candidates) {
            // index counts kept candidates, not raw segments, so skipped greetings add no penalty.
            int index = idx++;
            if (index < 0) {
               CollectionsKt.throwIndexOverflow();
               throw null;
            }

            ArrayList<Pair> hits = new ArrayList<>();
            MatchResult contestMatch = CONTEST_PATTERN.find(seg, 0);
            if (contestMatch != null) {
               List<String> groups = contestMatch.getGroupValues();
               hits.add(new Pair(98, "" + groups.get(1) + groups.get(2) + groups.get(3)));
            }

            ArrayList<CourseSlot> courseHits = new ArrayList<>();
            for (KeywordRule rule : (List<KeywordRule>) TITLE_RULES.getValue()) {
               int maxWidth = rule.maxWidth;
               for (String kw : (List<String>) rule.keywords) {
                  // Every occurrence of each keyword is tried, not just the first.
                  int hitAt = StringsKt.indexOf(seg, kw, 0, false);

                  while(hitAt >= 0) {
                     int afterIdx = hitAt + kw.length();
                     char next;
                     if (afterIdx < seg.length()) {
                        next = seg.charAt(afterIdx);
                     } else {
                        // A full-width space stands for the end of the segment and is not a room
                        // character, so a keyword at the very end is still accepted.
                        next = '\u3000';
                     }

                     // Keywords directly followed by a room or building char are part of a place name.
                     if (next != '室' && next != '厅' && next != '楼' && next != '馆' && next != '层') {
                        // Reverse rules scan forward from the start of the keyword; the others
                        // scan back from its end. Either way the keyword sits inside the phrase
                        // when the scan does not stop early.
                        String matched = rule.reverse ? scanForward(seg, hitAt, maxWidth) : scanBackward(seg, afterIdx, maxWidth);
                        // A phrase shorter than the keyword means a stop word or place character
                        // cut through it.
                        if (matched.length() >= kw.length()) {
                           boolean isMeetingWord = false;
                           if ("meeting-generic".equals(rule.tag)) {
                              for (String w : (List<String>) MEETING_WORDS) {
                                 if (StringsKt.endsWith(matched, w, false)) {
                                    isMeetingWord = true;
                                    break;
                                 }
                              }
                           }

                           boolean startsWithSubmit = false;
                           for (String w : (List<String>) SUBMIT_WORDS) {
                              if (StringsKt.startsWith(matched, w, false)) {
                                 startsWithSubmit = true;
                                 break;
                              }
                           }

                           if (!isMeetingWord && !startsWithSubmit) {
                              courseHits.add(new CourseSlot(matched, rule.score, kw.length(), afterIdx));
                           }
                        }
                     }

                     hitAt = StringsKt.indexOf(seg, kw, hitAt + 1, false);
                  }
               }
            }

            // Rule hits are added in the comparator's order. Since only a strictly higher score
            // replaces the current best later on, this order decides which of several equal-score
            // hits wins.
            for (CourseSlot slot : (List<CourseSlot>) CollectionsKt.sortedWith(courseHits, new CompositeComparator(new CompositeComparator(new RecordComparator(2), 0), 1))) {
               hits.add(new Pair(slot.score, slot.text));
            }

            Integer submitScore = 74;
            ArrayList<Pair> actionHits = new ArrayList<>();
            Matcher deadlineMatcher = Pattern.compile("报名\\s*(?:截止|截止时间|时间|入口)").matcher(seg);
            if (deadlineMatcher.find(0)) {
               // Scans back from just past 报名, so "创新大赛报名截止…" yields "创新大赛报名".
               String deadline = scanBackward(seg, deadlineMatcher.start() + 2, 16);
               if (deadline.length() >= 4) {
                  actionHits.add(new Pair(96, deadline));
               }
            }

            MatchResult recruitMatch = RECRUIT_PATTERN.find(seg, 0);
            if (recruitMatch != null) {
               int recruitStart = recruitMatch.getRange().getFirst();
               // Looks at up to 10 characters before the recruit word for a verb that marks an
               // event rather than a vacancy.
               String before = StringsKt.takeLast(seg.substring(0, recruitStart), 10);
               List activityVerbs = CollectionsKt.listOf(new String[]{"举行", "举办", "开展", "组织", "安排", "即将"});
               boolean isActivityNotice = false;
               for (String verb : (List<String>) activityVerbs) {
                  if (StringsKt.contains(before, verb, false)) {
                     isActivityNotice = true;
                     break;
                  }
               }

               // The recruit word followed by 宣讲, 会 and the like names an event, so no role is
               // built.
               String head = StringsKt.take(seg.substring(recruitMatch.getRange().getLast() + 1), 4);
               List activityHeads = CollectionsKt.listOf(new String[]{"宣讲", "会", "活动", "展", "周", "季", "信息"});
               boolean headSuggestsActivity = false;
               for (String w : (List<String>) activityHeads) {
                  if (StringsKt.startsWith(head, w, false)) {
                     headSuggestsActivity = true;
                     break;
                  }
               }

               if (!isActivityNotice && !headSuggestsActivity) {
                  String roleBefore = scanBackward(seg, recruitStart, 12);
                  switch (roleBefore) {
                     case "将":
                     case "拟":
                     case "现":
                     case "请":
                        // A single-character lead-in such as 将 is cleared, so the role after the
                        // word is used instead.
                        roleBefore = "";
                        break;
                     default:
                        break;
                  }

                  String after = scanForward(seg, recruitMatch.getRange().getLast() + 1, 14);
                  Pattern numPattern = Pattern.compile("(?:一名|两名|三名|四名|五名|若干名|若干|数名|\\d+\\s*名|一名同学)");
                  Matcher numMatcher = numPattern.matcher(after);
                  String roleAfter;
                  // Example: "招募志愿者两名" gives after = "志愿者两名", cut before 两名 to "志愿者", which ends
                  // as "报名志愿者" at score 91.
                  if (numMatcher.find(0)) {
                     String beforeNumber = after.substring(0, numMatcher.start());
                     roleAfter = StringsKt.trimEnd(StringsKt.trim(beforeNumber).toString(), '，', ',', '的');
                  } else {
                     roleAfter = StringsKt.trim(after).toString();
                  }

                  // The role before the recruit word is preferred when it has at least 2
                  // characters.
                  if (roleBefore.length() < 2) {
                     roleBefore = roleAfter;
                  }

                  if (roleBefore.length() >= 2) {
                     actionHits.add(new Pair(91, "报名" + StringsKt.trim(GRADE_PATTERN.replace(roleBefore, "")).toString()));
                  }
               }
            }

            String actionKeyword = "";
            int actionIdx = -1;
            for (String w : (List<String>) SUBMIT_WORDS) {
               int at = StringsKt.indexOf(seg, w, 0, false);
               // Keeps the earliest position across all submit words; on a tie, the word listed
               // first wins.
               if (at >= 0 && (actionIdx < 0 || at < actionIdx)) {
                  actionIdx = at;
                  actionKeyword = w;
               }
            }

            if (actionIdx >= 0) {
               String object = scanForward(seg, actionKeyword.length() + actionIdx, 10);
               if (object.length() >= 1) {
                  // 参加 is reworded as 报名 when the segment also mentions 报名.
                  String action = actionKeyword.equals("参加") && StringsKt.contains(seg, "报名", false) ? "报名".concat(object) : actionKeyword.concat(object);
                  actionHits.add(new Pair(ACTION_SCORE, action));
               }
            }

            MatchResult materialMatch = SUBMIT_MATERIAL_PATTERN.find(seg, 0);
            if (materialMatch != null) {
               List<String> groups = materialMatch.getGroupValues();
               actionHits.add(new Pair(submitScore, "" + groups.get(1) + groups.get(2)));
            }

            MatchResult handInMatch = SUBMIT_BY_PATTERN.find(seg, 0);
            if (handInMatch != null) {
               actionHits.add(new Pair(submitScore, "交" + handInMatch.getGroupValues().get(1)));
            }

            // Bare 报名 is the lowest-scoring hit and only wins when nothing else survives cleaning.
            if (StringsKt.contains(seg, "报名", false)) {
               actionHits.add(new Pair(70, "报名"));
            }

            hits.addAll(actionHits);
            String hitTitle = "";
            int hitScore = 0;
            for (Pair hit : hits) {
               int score = ((Number) hit.getFirst()).intValue();
               String value = (String) hit.getSecond();
               // A hit replaces the current best only with a strictly higher score and a cleaned
               // form of at least 2 characters that does not end in a room number, so a rejected
               // high hit lets a lower one stand.
               if (score > hitScore) {
                  String cleaned = cleanTitle(value);
                  if (cleaned.length() >= 2 && !ROOM_NUMBER_PATTERN.containsMatchIn(cleaned)) {
                     hitTitle = cleaned;
                     hitScore = score;
                  }
               }
            }

            String segTitle;
            int segScore;
            if (hitScore > 0) {
               segTitle = hitTitle;
               segScore = hitScore;
            } else {
               // No scored hit: build a title from the first action verb and what surrounds it.
               String plain = stripPunctuation(seg);
               String guess;
               if (plain.length() < 2) {
                  guess = "";
               } else {
                  String verb = "";
                  int verbIdx = -1;
                  for (String v : (List<String>) ACTION_VERBS) {
                     int at = StringsKt.indexOf(plain, v, 0, false);
                     if (at >= 0 && (verbIdx < 0 || at < verbIdx)) {
                        verb = v;
                        verbIdx = at;
                     }
                  }

                  if (verbIdx < 0) {
                     // With no action verb, the first 18 stripped characters are used as the
                     // title.
                     guess = StringsKt.take(plain, 18);
                  } else {
                     String phrase = verb + scanForward(plain, verb.length() + verbIdx, 10);
                     String subject = StringsKt.trim(plain.substring(0, verbIdx)).toString();
                     if (StringsKt.startsWith(subject, "由于", false)) {
                        subject = StringsKt.removePrefix(subject, "由于");
                     } else if (StringsKt.startsWith(subject, "因为", false)) {
                        subject = StringsKt.removePrefix(subject, "因为");
                     } else if (StringsKt.startsWith(subject, "因", false)) {
                        subject = StringsKt.removePrefix(subject, "因");
                     }

                     // Trailing prepositions are trimmed from the subject before it is considered
                     // as a place prefix.
                     String place = StringsKt.trimEnd(subject, '于', '在', '到', '去', '给', '向');
                     int length = place.length();
                     // Only a 2- to 4-character subject not ending in 的 and not a filler word is
                     // prepended. Example: "图书馆归还图书" gives "图书馆" + "归还图书".
                     guess = 2 <= length && length < 5 && !StringsKt.endsWith(place, "的", false) && !FILLER_WORDS.contains(place) ? place + phrase : phrase;
                  }
               }

               segTitle = cleanTitle(guess);
               // Fallback guesses score 40, below every scored hit.
               segScore = segTitle.length() >= 2 ? 40 : 0;
            }

            // Earlier segments are preferred: each position costs five points.
            int weighted;
            // The comparison is strict, so ties keep the earlier segment. Example: 74 in segment 0
            // beats 82 in segment 2 (82 − 10 = 72).
            if (segTitle.length() != 0 && (weighted = segScore - index * 5) > bestScore) {
               bestTitle = segTitle;
               bestScore = weighted;
            }
         }

         return bestTitle;
      } else {
         return "";
      }
   }

   /**
    * Order matters: noise and dates are removed first, then filler and closing phrases, then
    * brackets and the grade. Titles longer than 18 characters are shortened at the end.
    */
   public static String cleanTitle(String normalized) {
      for (Regex pattern : (List<Regex>) NOISE_PATTERNS) {
         normalized = pattern.replace(normalized, "");
      }

      for (Regex pattern : (List<Regex>) DATE_TIME_PATTERNS) {
         normalized = pattern.replace(normalized, " ");
      }

      // All whitespace is deleted, so the spaces left by date removal join the neighbouring words.
      normalized = Pattern.compile("\\s+").matcher(normalized).replaceAll("");
      // Catches a 前 that was left at the start after a date was removed.
      normalized = Pattern.compile("^前(?=[\\u4e00-\\u9fa5])").matcher(normalized).replaceAll("");

      String previous;
      do {
         previous = normalized;
         // Repeats until stable, since removing one filler can expose another.
         normalized = LEADING_FILLER_PATTERN.replace(normalized, "");
      } while(!previous.equals(normalized));

      do {
         previous = normalized;
         normalized = TRAILING_NOTICE_PATTERN.replace(normalized, "");
      } while(!previous.equals(normalized));

      // Trims edge punctuation, including ASCII and full-width separators and the middle dot.
      String stripped = StringsKt.trim(StringsKt.trim(normalized).toString(), '，', ',', '。', '；', ';', '：', ':', '、', ' ', '~', '～', '-', '·');
      // Removes brackets left empty by the earlier removals.
      stripped = Pattern.compile("[（(]\\s*[）)]").matcher(stripped).replaceAll("");
      String cleaned = stripped;
      // A title made only of brackets, dashes and spaces becomes empty.
      int pos = 0;

      while(true) {
         if (pos >= cleaned.length()) {
            cleaned = "";
            break;
         }

         if (!StringsKt.contains("（）()·-—~～ 　", cleaned.charAt(pos), false)) {
            break;
         }

         ++pos;
      }

      String result = StringsKt.trim(GRADE_PATTERN.replace(cleaned, "")).toString();
      // Results of up to 18 characters are returned as they are.
      if (result.length() <= 18) {
         return result;
      }

      // For longer results, keeps the tail that ends in an event or material noun, with up to 10
      // characters before it.
      Matcher tailMatcher = Pattern.compile("([\\u4e00-\\u9fa5A-Za-z0-9]{0,10}(?:会议|讲座|考试|答辩|投票|培训|检查|面试|体检|报告会|宣讲会|沙龙|论坛|材料|报名表|典礼|仪式|晚会))$").matcher(result);
      if (tailMatcher.find(0)) {
         String tail = tailMatcher.group(1);
         return tail.length() <= 18 ? tail : StringsKt.takeLast(tail, 18);
      }

      // The 17 characters plus the ellipsis give exactly 18 characters.
      return StringsKt.take(result, 17).concat("…");
   }

   /**
    * Applies the same noise and date removal as cleanTitle, then deletes all whitespace and
    * punctuation. It serves length tests and the fallback guess, not final titles.
    */
   public static String stripPunctuation(String text) {
      for (Regex pattern : (List<Regex>) NOISE_PATTERNS) {
         text = pattern.replace(text, "");
      }

      for (Regex pattern : (List<Regex>) DATE_TIME_PATTERNS) {
         text = pattern.replace(text, " ");
      }

      Pattern punctuation = Pattern.compile("[\\s，,。；;！!？?、：:~～]+");
      text = punctuation.matcher(text).replaceAll("");
      return StringsKt.trim(text).toString();
   }
}
