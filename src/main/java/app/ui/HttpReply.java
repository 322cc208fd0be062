/*
 * Immutable value holding an HTTP status, a redirect location, a body and a list of cookies.
 * Equality compares all four fields, and `hashCode` folds the same four fields with a multiplier
 * of 31, so equal replies hash alike.
 */
package app.ui;

import java.util.List;

import util.Strings;

public final class HttpReply {
    public final int status;
    public final String location;
    public final String body;
    public final List<String> cookies;

    public HttpReply(int status, String location, String body, List<String> cookies) {
        this.status = status;
        this.location = location;
        this.body = body;
        this.cookies = cookies;
    }

    public final boolean equals(Object other) {
        // `location`, `body` and `cookies` are compared with `equals`, so list order matters for
        // cookies.
        return this == other || ((other instanceof HttpReply)
                && this.status == ((HttpReply) other).status
                && this.location.equals(((HttpReply) other).location)
                && this.body.equals(((HttpReply) other).body)
                && this.cookies.equals(((HttpReply) other).cookies));
    }

    public final int hashCode() {
        int result = Integer.hashCode(this.status) * 31;
        result = Strings.hashString(this.location, result, 31);
        result = Strings.hashString(this.body, result, 31);
        return this.cookies.hashCode() + result;
    }

    public final String toString() {
        return "Reply(status=" + this.status + ", location=" + this.location
                + ", body=" + this.body + ", cookies=" + this.cookies + ")";
    }
}
