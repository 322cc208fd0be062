/*
 * Variant 0 returns Unit. Every other variant returns a fixed set of keyword rules that group
 * Chinese words under labels for meetings, lectures, ceremonies and contests, exams and checks,
 * voting, a bare single-character meeting word, and a few event verbs. Each rule takes a label, an
 * int, a word collection, a second int and a boolean.
 */
package app.ui;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class EventKeywordsProvider implements Function0 {
    public final int variant;

    public EventKeywordsProvider(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0: {
                return Unit.INSTANCE;
            }
            default:
                // Each call builds new rule objects. "meeting" gets 92 and 14, and
                // "meeting-generic" gets 80 and 12. Only "verb-event" passes true as its last
                // argument. Some words appear under more than one rule: "笔试" is under both exam
                // and verb-event, and "路演" and "路演会" sit under different rules.
                return ArraysKt.asList(new KeywordRule[]{new KeywordRule("meeting", 92, ArraysKt.asList(new String[]{"会议", "例会", "大会", "座谈会", "研讨会", "碰头会", "班会", "团会", "部署会", "动员会", "总结会", "见面会", "交流会", "换届会", "预审会", "评审会", "推进会", "联席会", "论证会", "听证会", "答辩会"}), 14, false), new KeywordRule("lecture", 90, ArraysKt.asList(new String[]{"讲座", "报告会", "宣讲会", "分享会", "沙龙", "论坛", "培训会", "公开课", "示范课", "培训", "工作坊", "排练", "路演", "开放日", "开放周", "研修班", "训练营"}), 14, false), new KeywordRule("ceremony", 89, ArraysKt.asList(new String[]{"典礼", "仪式", "晚会", "大赛", "比赛", "竞赛", "决赛", "复赛", "初赛", "运动会", "双选会", "招新", "纳新", "招员", "友谊赛", "选拔赛", "联赛", "汇演", "展演", "路演会"}), 14, false), new KeywordRule("exam", 88, ArraysKt.asList(new String[]{"考试", "考核", "测验", "测评", "测试", "答辩", "笔试", "复试", "初试", "开题", "体检", "体测", "检查", "抽查", "评比", "验收", "排查", "演练", "军训", "升旗"}), 14, false), new KeywordRule("vote", 86, CollectionsKt.listOf("投票"), 14, false), new KeywordRule("meeting-generic", 80, CollectionsKt.listOf("会"), 12, false), new KeywordRule("verb-event", 84, ArraysKt.asList(new String[]{"面试", "接种", "笔试"}), 12, true)});
        }
    }
}
