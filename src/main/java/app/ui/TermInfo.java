/*
 * Value holder for a code, a name and a selected flag, with equality over all three fields, a
 * combined hash and a readable toString.
 */
package app.ui;

public final class TermInfo {
    public final String code;
    public final String name;
    public final boolean selected;

    public TermInfo(String code, String name, boolean selected) {
        this.code = code;
        this.name = name;
        this.selected = selected;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TermInfo)) {
            return false;
        }
        TermInfo termInfo = (TermInfo) other;
        // Equal only when code and name both pass Intrinsics.areEqual and selected matches.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.code, termInfo.code)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.name, termInfo.name)) {
            return false;
        }
        return this.selected == termInfo.selected;
    }

    @Override
    public final int hashCode() {
        // Starts from code's hash times 31, folds in name through Strings.hashString, then adds selected's
        // hash.
        return Boolean.hashCode(this.selected) + util.Strings.hashString(this.name, this.code.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        return "TermInfo(code=" + this.code + ", name=" + this.name + ", selected=" + this.selected + ")";
    }
}
