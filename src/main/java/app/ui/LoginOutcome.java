/*
 * Value object for one login attempt, built from a message, an online flag and a bit mask. equals,
 * hashCode and toString cover every field, so two outcomes with the same message and flags are
 * equal and hash alike.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import util.Strings;

/** 一次登录的结果：展示文案与若干状态标记。 */
public final class LoginOutcome {
    public final String message;

    public final boolean retryable;

    public final boolean authed;

    public final boolean deviceLimit;

    public final boolean skipped;

    public final boolean credentialRejected;

    public final boolean loginRejected;

    public final boolean alreadyOnline;

    /** mask 中置位的标志取 false，其余取 true；alreadyOnline 未置位时取传入值。 */
    public LoginOutcome(
            String message,
            boolean online,
            int mask) {
        Intrinsics.checkNotNullParameter(message, "message");

        // Mask bits map as follows: 2 clears retryable, 4 authed, 8 deviceLimit, 0x10 skipped,
        // 0x20 credentialRejected, 0x40 loginRejected, and 0x80 forces alreadyOnline to false. Bit
        // 1 is not read. Example: mask 0x24 makes authed and credentialRejected false and leaves
        // the others true.
        boolean retryable = (mask & 2) == 0;
        boolean authed = (mask & 4) == 0;
        boolean deviceLimit = (mask & 8) == 0;
        boolean skipped = (mask & 0x10) == 0;
        boolean credentialRejected = (mask & 0x20) == 0;
        boolean loginRejected = (mask & 0x40) == 0;
        // With mask 0, alreadyOnline equals online. With 0x80 set it is false whatever online was.
        boolean alreadyOnline = (mask & 0x80) != 0 ? false : online;

        this.message = message;
        this.retryable = retryable;
        this.authed = authed;
        this.deviceLimit = deviceLimit;
        this.skipped = skipped;
        this.credentialRejected = credentialRejected;
        this.loginRejected = loginRejected;
        this.alreadyOnline = alreadyOnline;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LoginOutcome)) {
            return false;
        }

        LoginOutcome other = (LoginOutcome) o;
        // message is compared through Intrinsics.areEqual. The flags are then compared in declaration order,
        // returning false at the first difference.
        if (!Intrinsics.areEqual(this.message, other.message)) {
            return false;
        }
        if (this.retryable != other.retryable) {
            return false;
        }
        if (this.authed != other.authed) {
            return false;
        }
        if (this.deviceLimit != other.deviceLimit) {
            return false;
        }
        if (this.skipped != other.skipped) {
            return false;
        }
        if (this.credentialRejected != other.credentialRejected) {
            return false;
        }
        if (this.loginRejected != other.loginRejected) {
            return false;
        }
        return this.alreadyOnline == other.alreadyOnline;
    }

    @Override
    public final int hashCode() {
        // Folds fields in the same order as equals, multiplying by 31 between steps.
        // message.hashCode() is called directly, so message must be non-null. The last flag is
        // added without a further multiply.
        int messageHash = this.message.hashCode() * 31;
        int withRetryable = Strings.hashBoolean(messageHash, 31, this.retryable);
        int withAuthed = Strings.hashBoolean(withRetryable, 31, this.authed);
        int withDeviceLimit = Strings.hashBoolean(withAuthed, 31, this.deviceLimit);
        int withSkipped = Strings.hashBoolean(withDeviceLimit, 31, this.skipped);
        int withCredentialRejected = Strings.hashBoolean(withSkipped, 31, this.credentialRejected);
        int withLoginRejected = Strings.hashBoolean(withCredentialRejected, 31, this.loginRejected);
        return Boolean.hashCode(this.alreadyOnline) + withLoginRejected;
    }

    @Override
    public final String toString() {
        // Lists every field, e.g. LoginOutcome(message=..., retryable=true, ...,
        // alreadyOnline=false).
        return "LoginOutcome(message=" + this.message + ", retryable=" + this.retryable + ", authed=" + this.authed + ", deviceLimit=" + this.deviceLimit + ", skipped=" + this.skipped + ", credentialRejected=" + this.credentialRejected + ", loginRejected=" + this.loginRejected + ", alreadyOnline=" + this.alreadyOnline + ")";
    }

}
