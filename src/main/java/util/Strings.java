/*
 * Small shared helpers the compiler had split out of many call sites: string concatenation,
 * "prefix + number + suffix" texts, the steps of data-class hash codes, and adding a child to a
 * LinearLayout with given layout parameters or making a LinearLayout of a given orientation.
 */
package util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class Strings {
    private Strings() {
    }

    /** a + b */
    public static String concat(String a, String b) {
        return a + b;
    }

    /** a + b + c */
    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /** prefix + n + suffix, e.g. (5, "提前 ", " 分钟") gives "提前 5 分钟". */
    public static String wrapInt(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    /** n + suffix, e.g. (42, "%") gives "42%". */
    public static String formatCount(int n, String suffix) {
        return n + suffix;
    }

    /** One hash step of a data class: (h + hash of s) * m. */
    public static int hashString(String s, int h, int m) {
        return (h + (s == null ? 0 : s.hashCode())) * m;
    }

    /** One hash step of a data class: (h + hash of b) * m. */
    public static int hashBoolean(int h, int m, boolean b) {
        return (h + Boolean.hashCode(b)) * m;
    }

    /** One hash step of a data class: (h + hash of v) * m. */
    public static int hashLong(long v, int h, int m) {
        return (h + Long.hashCode(v)) * m;
    }

    /** Adds child to parent with LinearLayout parameters of the given width and height. */
    public static void addRowWithParams(int width, int height, ViewGroup parent, View child) {
        parent.addView(child, new LinearLayout.LayoutParams(width, height));
    }

    /** Adds child to parent with LinearLayout parameters of the given width, height and weight. */
    public static void addWeighted(int width, int height, float weight, ViewGroup parent, View child) {
        parent.addView(child, new LinearLayout.LayoutParams(width, height, weight));
    }

    /** A new LinearLayout with the given orientation (0 horizontal, 1 vertical). */
    public static LinearLayout newLinearLayout(Context ctx, int orientation) {
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(orientation);
        return layout;
    }
}
