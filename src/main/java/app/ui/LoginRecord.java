/*
 * Immutable log entry compared by value over time, title, detail and level, with a matching hash
 * and a LoginRecord(...) string form.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import util.Strings;

/**
 * 一条登录记录：时间、标题、详情与级别。
 */
public final class LoginRecord {

    public final long time;
    public final String title;
    public final String detail;
    public final int level;

    public LoginRecord(long time, String title, String detail, int level) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(detail, "detail");
        this.time = time;
        this.title = title;
        this.detail = detail;
        this.level = level;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LoginRecord)) {
            return false;
        }
        LoginRecord other = (LoginRecord) o;

        // Compares time, then title and detail through Intrinsics.areEqual, then level; the first mismatch
        // returns false.
        if (this.time != other.time) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, other.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.detail, other.detail)) {
            return false;
        }
        return this.level == other.level;
    }

    @Override
    public final int hashCode() {
        int timeHash = Long.hashCode(this.time) * 31;
        // Folds time, title and detail in that order with multiplier 31, then adds level's hash,
        // so records that are equal share a hash.
        return Integer.hashCode(this.level) + Strings.hashString(this.detail, Strings.hashString(this.title, timeHash, 31), 31);
    }

    @Override
    public final String toString() {
        // Prints fields in declaration order, e.g. LoginRecord(time=0, title=..., detail=...,
        // level=2).
        StringBuilder sb = new StringBuilder("LoginRecord(time=");
        sb.append(time);
        sb.append(", title=");
        sb.append(title);
        sb.append(", detail=");
        sb.append(detail);
        sb.append(", level=");
        sb.append(level);
        sb.append(")");
        return sb.toString();
    }
}
