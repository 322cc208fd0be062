/*
 * Immutable record for one announcement: id, display texts, styling fields, a cover URL, an item
 * list, an action and optional notification text. equals, hashCode and toString cover all fourteen
 * fields in declaration order, so two announcements with identical fields compare equal.
 * DialogDismissHandler saves the id to preferences once this announcement's dialog is dismissed.
 */
package app.ui;

import java.util.List;

import util.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class Announcement {
    public final long id;
    public final String title;
    public final String content;
    public final String buttonText;
    public final String kind;
    public final String subtitle;
    public final String badge;
    public final String theme;
    public final String coverUrl;
    /**
     * The field is typed Object although the constructor takes a List; equals and hashCode rely on
     * the list's own methods.
     */
    public final Object items;
    public final String action;
    public final boolean notify;
    public final String notifyTitle;
    public final String notifyBody;

    /**
     * Six string arguments go through Intrinsics.checkNotNullParameter here; title, buttonText, kind, theme, items and
     * action do not.
     */
    public Announcement(long id, String title, String content, String buttonText, String kind, String subtitle, String badge, String theme, String coverUrl, List items, String action, boolean notify, String notifyTitle, String notifyBody) {
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(subtitle, "subtitle");
        Intrinsics.checkNotNullParameter(badge, "badge");
        Intrinsics.checkNotNullParameter(coverUrl, "coverUrl");
        Intrinsics.checkNotNullParameter(notifyTitle, "notifyTitle");
        Intrinsics.checkNotNullParameter(notifyBody, "notifyBody");
        this.id = id;
        this.title = title;
        this.content = content;
        this.buttonText = buttonText;
        this.kind = kind;
        this.subtitle = subtitle;
        this.badge = badge;
        this.theme = theme;
        this.coverUrl = coverUrl;
        this.items = items;
        this.action = action;
        this.notify = notify;
        this.notifyTitle = notifyTitle;
        this.notifyBody = notifyBody;
    }

    @Override
    public final boolean equals(Object o) {
        // An identical reference skips every check; otherwise the first differing field returns
        // false. Some fields call equals on this object's value directly, and the rest go through
        // Intrinsics.areEqual.
        if (this != o) {
            if (!(o instanceof Announcement)) return false;
            Announcement other = (Announcement) o;
            if (id != other.id) return false;
            if (!title.equals(other.title)) return false;
            if (!Intrinsics.areEqual(content, other.content)) return false;
            if (!buttonText.equals(other.buttonText)) return false;
            if (!kind.equals(other.kind)) return false;
            if (!Intrinsics.areEqual(subtitle, other.subtitle)) return false;
            if (!Intrinsics.areEqual(badge, other.badge)) return false;
            if (!theme.equals(other.theme)) return false;
            if (!Intrinsics.areEqual(coverUrl, other.coverUrl)) return false;
            if (!items.equals(other.items)) return false;
            if (!action.equals(other.action)) return false;
            if (notify != other.notify) return false;
            if (!Intrinsics.areEqual(notifyTitle, other.notifyTitle)) return false;
            if (!Intrinsics.areEqual(notifyBody, other.notifyBody)) return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The id hash is multiplied by 31, then each string passes the running value through
        // Strings.hashString. items is added and multiplied by 31, notify is mixed in with
        // hashBoolean, and notifyBody's hash is added last without a multiply.
        int hash = Long.hashCode(id) * 31;
        int titleHash = Strings.hashString(this.title, hash, 31);
        int contentHash = Strings.hashString(content, titleHash, 31);
        int buttonHash = Strings.hashString(this.buttonText, contentHash, 31);
        int kindHash = Strings.hashString(kind, buttonHash, 31);
        int subtitleHash = Strings.hashString(subtitle, kindHash, 31);
        int badgeHash = Strings.hashString(badge, subtitleHash, 31);
        int themeHash = Strings.hashString(theme, badgeHash, 31);
        int coverHash = Strings.hashString(this.coverUrl, themeHash, 31);
        int itemsHash = (items.hashCode() + coverHash) * 31;
        // action is folded in before notify, matching field order; reordering these calls would
        // change the resulting hashes but not equality.
        int notifyHash = Strings.hashBoolean(Strings.hashString(action, itemsHash, 31), 31, notify);
        int notifyTitleHash = Strings.hashString(notifyTitle, notifyHash, 31);
        return notifyBody.hashCode() + notifyTitleHash;
    }

    @Override
    public final String toString() {
        return "Announcement(id=" + id + ", title=" + title + ", content=" + content + ", buttonText=" + buttonText + ", kind=" + kind + ", subtitle=" + subtitle + ", badge=" + badge + ", theme=" + theme + ", coverUrl=" + coverUrl + ", items=" + items + ", action=" + action + ", notify=" + notify + ", notifyTitle=" + notifyTitle + ", notifyBody=" + notifyBody + ")";
    }
}
