/*
 * Holds one set of login credentials as an immutable value. equals, hashCode and toString cover
 * all four fields, and a copy helper can replace only service and verifiedAt.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import util.Strings;

/** 登录凭据：userId、password、service 与 verifiedAt。 */
public final class Credentials {
    public final String userId;
    public final String password;
    public final String service;
    public final long verifiedAt;

    public Credentials(String userId, String password, String service, long verifiedAt) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(service, "service");
        this.userId = userId;
        this.password = password;
        this.service = service;
        this.verifiedAt = verifiedAt;
    }

    /**
     * Bit 4 of mask keeps the current service and bit 8 keeps the current verifiedAt; a clear bit
     * takes the argument instead. For example, mask = 4 copies service unchanged and sets
     * verifiedAt to the argument, while mask = 0 replaces both. userId and password are always
     * copied.
     */
    public static Credentials copy$default(Credentials credentials, String service, long verifiedAt, int mask) {
        String userId = credentials.userId;
        String password = credentials.password;
        String newService = (mask & 4) != 0 ? credentials.service : service;
        long newVerifiedAt = (mask & 8) != 0 ? credentials.verifiedAt : verifiedAt;
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(newService, "service");
        return new Credentials(userId, password, newService, newVerifiedAt);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Credentials)) {
            return false;
        }
        Credentials credentials = (Credentials) other;
        if (!Intrinsics.areEqual(this.userId, credentials.userId) || !Intrinsics.areEqual(this.password, credentials.password) || !Intrinsics.areEqual(this.service, credentials.service) || this.verifiedAt != credentials.verifiedAt) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from userId's hash times 31, folds in password and then service through
        // Strings.hashString with factor 31, and finally adds Long.hashCode of verifiedAt. Every
        // field that equals compares therefore also feeds the hash.
        int result = this.userId.hashCode() * 31;
        int withPassword = Strings.hashString(this.password, result, 31);
        int withService = Strings.hashString(this.service, withPassword, 31);
        return Long.hashCode(this.verifiedAt) + withService;
    }

    @Override
    public final String toString() {
        return "Credentials(userId=" + this.userId + ", password=" + this.password + ", service=" + this.service + ", verifiedAt=" + this.verifiedAt + ")";
    }
}
