/*
 * Holds one feedback entry as four strings: creation time, message, reply and reply time.
 * Equality, hashing and text form are all based on these values.
 */
package app.ui;

import util.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class FeedbackItem {
    public final String created;
    public final String message;
    public final String reply;
    public final String repliedAt;

    public FeedbackItem(String created, String message, String reply, String repliedAt) {
        this.created = created;
        this.message = message;
        this.reply = reply;
        this.repliedAt = repliedAt;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FeedbackItem)) {
            return false;
        }
        FeedbackItem other = (FeedbackItem) o;
        // Fields are compared with Intrinsics.areEqual, one by one in declaration order, and the
        // first difference returns false.
        if (!Intrinsics.areEqual(created, other.created)) {
            return false;
        }
        if (!Intrinsics.areEqual(message, other.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(reply, other.reply)) {
            return false;
        }
        if (!Intrinsics.areEqual(repliedAt, other.repliedAt)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // created and repliedAt are hashed with String.hashCode directly, so both must be non-null
        // here. message and reply are folded in through Strings.hashString with multiplier 31.
        int hash = created.hashCode() * 31;
        int withMessage = Strings.hashString(message, hash, 31);
        int withReply = Strings.hashString(reply, withMessage, 31);
        return this.repliedAt.hashCode() + withReply;
    }

    @Override
    public final String toString() {
        return "FeedbackItem(created=" + created + ", message=" + message + ", reply=" + reply + ", repliedAt=" + repliedAt + ")";
    }
}
