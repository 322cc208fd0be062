/*
 * Value holder for a base string, a query string and a cookie list, with equality, hashing and
 * text form built from all three fields. withCookies makes a new instance that keeps base and
 * query but takes a new cookie list, leaving the original untouched.
 */
package app.ui;

import java.util.List;

import util.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class Challenge {
    public final String base;
    public final String query;
    /**
     * The constructor doesn't check this list, yet hashCode calls hashCode on it directly, so it
     * must be non-null for hashing.
     */
    public final List<String> cookies;

    public Challenge(String base, String query, List<String> cookies) {
        Intrinsics.checkNotNullParameter(base, "base");
        Intrinsics.checkNotNullParameter(query, "query");
        this.base = base;
        this.query = query;
        this.cookies = cookies;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Challenge)) {
            return false;
        }
        Challenge that = (Challenge) other;
        // Fields are compared in the order base, query, cookies, and the method returns false at
        // the first mismatch.
        if (!Intrinsics.areEqual(this.base, that.base)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.query, that.query)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cookies, that.cookies)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.cookies.hashCode() + Strings.hashString(this.query, this.base.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        return "Challenge(base=" + this.base + ", query=" + this.query + ", cookies=" + this.cookies + ")";
    }

    public Challenge withCookies(List<String> cookies) {
        String base = this.base;
        String query = this.query;
        Intrinsics.checkNotNullParameter(base, "base");
        Intrinsics.checkNotNullParameter(query, "query");
        return new Challenge(base, query, cookies);
    }
}
