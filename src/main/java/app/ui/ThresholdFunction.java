/*
 * Single-method function whose long value is a cut-off time in mode 0. In other modes it is passed
 * to DateTextFormatter.formatDayTime together with the point's time.
 */
package app.ui;

/** mode 0：判断待办是否早于给定时刻到期；其他：把时间点格式化为“角色：时间”。 */
public final class ThresholdFunction implements kotlin.jvm.functions.Function1 {

    public final int mode;
    public final long threshold;

    public ThresholdFunction(int mode, long threshold) {
        this.mode = mode;
        this.threshold = threshold;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.mode) {
            case 0:
                UserTodo todo = (UserTodo) value;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(todo, "it");
                return Boolean.valueOf(todo.dueAt < this.threshold);
            default:
                TimePoint point = (TimePoint) value;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(point, "it");
                String role = point.role;

                // The text is built from role, the full-width colon and the day-time text for
                // point.at.
                return util.Strings.concat(role, "：", DateTextFormatter.formatDayTime(point.at, this.threshold));
        }
    }
}
