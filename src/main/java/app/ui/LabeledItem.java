/*
 * Immutable triple of non-null label, text and value strings, compared by content, with equals,
 * hashCode and toString all derived from the three fields.
 */
package app.ui;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class LabeledItem {
    public LabeledItem(@NonNull String label, @NonNull String text, @NonNull String value) {
        this.label = label;
        this.text = text;
        this.value = value;
    }

    public final @NonNull String label;
    public final @NonNull String text;
    public final @NonNull String value;

    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof LabeledItem)) return false;
        LabeledItem that = (LabeledItem) other;
        return Objects.equals(this.label, that.label) && Objects.equals(this.text, that.text) &&
                Objects.equals(this.value, that.value);
    }

    @SuppressLint({"DefaultLocale"})
    public @NonNull String toString() {
        return String.format("Item(label=%s, text=%s, value=%s)", this.label, this.text, this.value);
    }

    public int hashCode() {
        // Folds the three hashes with multiplier 31, consistent with equals; for "a", "b" and "c"
        // the result is (97*31+98)*31+99 = 96354. A null field throws here, so the non-null
        // constructor contract must hold.
        return (this.label.hashCode() * 31 + this.text.hashCode()) * 31 + this.value.hashCode();
    }
}
