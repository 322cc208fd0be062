/*
 * The start: launches the app as Android would, under Robolectric, against the stand-ins of
 * stubs/. It creates and resumes MainActivity, prints the texts visible on the screen (and in any
 * dialog over it) and writes a PNG of the screen to target/start-screen.png. Not one of the tests:
 * run it with  mvn -q test -Dtest=StartApp
 */
package com.solvizo.autologin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        try (StandIns standIns = StandIns.start()) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs every main-looper task that comes due within three seconds of simulated time,
            // so work MainActivity posts with a delay after setup has happened before the screen
            // is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            View screen = activity.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the most recently created dialog is considered, and only while it is showing; a
            // dismissed one leaves over null so that only the activity is printed and drawn.
            View over = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            System.out.println("== MainActivity ==");
            for (String line : visibleTexts(screen)) System.out.println(line);
            if (over != null) {
                System.out.println("== dialog ==");
                for (String line : visibleTexts(over)) System.out.println(line);
            }
            // 1080 x 2340 pixels match the configured 360dp x 780dp at xxhdpi, where one dp is
            // three pixels (360 x 3 = 1080, 780 x 3 = 2340).
            int w = 1080, h = 2340;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The activity's decor view is drawn first and the dialog's after it on the same
            // canvas, so the dialog lands on top.
            for (View v : over == null ? new View[]{screen} : new View[]{screen, over}) {
                // Each root is measured and laid out again at exactly the bitmap's size before
                // drawing, so the dialog's decor is also stretched to the full 1080 x 2340.
                v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, w, h);
                v.draw(canvas);
            }
            // The relative path resolves against the working directory.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to target/start-screen.png");
        }
    }

    static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so a VISIBLE child of a
        // hidden group is never listed; the texts come out in depth-first order and empty ones are
        // dropped.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) texts.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
        }
    }
}
