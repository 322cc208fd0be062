package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class TodoItem {
    public final String id;
    public final String kind;
    public final String title;
    public final String detail;
    public final long createdAt;
    public final long resolvedAt;

    public TodoItem(String id, String kind, String title, String detail, long createdAt, long resolvedAt) {
        this.id = id;
        this.kind = kind;
        this.title = title;
        this.detail = detail;
        this.createdAt = createdAt;
        this.resolvedAt = resolvedAt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TodoItem)) {
            return false;
        }

        TodoItem todoItem = (TodoItem) other;
        // Intrinsics.areEqual treats two nulls as equal, so these string checks accept null
        // fields.
        if (!Intrinsics.areEqual(this.id, todoItem.id)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.kind, todoItem.kind)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.title, todoItem.title)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.detail, todoItem.detail)) {
            return false;
        }

        // The two timestamps are compared by exact value after all four strings have matched.
        return this.createdAt == todoItem.createdAt &&
                this.resolvedAt == todoItem.resolvedAt;
    }

    @Override
    public final int hashCode() {
        // This calls hashCode on every string field, so all four must be non-null here.
        int hash = (this.id.hashCode() * 31);
        hash = (hash + this.kind.hashCode()) * 31;
        hash = (hash + this.title.hashCode()) * 31;
        hash = (hash + this.detail.hashCode()) * 31;
        hash = (hash + Long.hashCode(this.createdAt)) * 31;
        // The same 31-based chain as List hashing. The last field is added without a trailing
        // multiply.
        hash = (hash + Long.hashCode(this.resolvedAt));
        return hash;
    }

    @Override
    public final String toString() {
        return "Todo(id=" + this.id + ", kind=" + this.kind + ", title=" + this.title + ", detail=" + this.detail + ", createdAt=" + this.createdAt + ", resolvedAt=" + this.resolvedAt + ")";
    }
}
