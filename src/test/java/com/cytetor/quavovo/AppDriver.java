/*
 * Static helpers that drive the app under Robolectric. startLauncher and followTo build activities
 * from the manifest's launch intent and from whatever the previous activity started. runUntil
 * moves the main looper's clock forward in small steps while real time passes for other threads.
 * tap and touch find a view by its exact text and click it; touch first draws the window and runs
 * assertShown over every visible view before it sends a finger down and up at the view's centre.
 * screenshot measures, lays out and draws an activity and an optional dialog onto a fixed bitmap.
 */
package com.cytetor.quavovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app in tests and in the start command: runs the main looper while the app's
 * background threads work, finds and taps views by their text, follows started activities and
 * draws screenshots.
 */
public final class AppDriver {

    /**
     * Holds only static helpers, so no instance is made.
     */
    private AppDriver() {
    }

    /** Lets the main looper run in steps of 250 ms of its clock (giving the background threads real time) until done. */
    public static boolean runUntil(BooleanSupplier done, long looperMillis) {
        // t counts looper time and the bound is inclusive: looperMillis 1000 checks at 0, 250,
        // 500, 750 and 1000, so it runs five steps (1250 ms of looper clock, about 300 ms of real
        // sleep), and 0 still runs one step.
        for (long t = 0; t <= looperMillis; t += 250) {
            if (done.getAsBoolean()) {
                return true;
            }
            // idleFor moves the paused looper's clock forward and runs the tasks that fall due in
            // that span, so postDelayed work such as timers fires.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                // The looper clock alone does not advance other threads; this real pause lets them
                // progress, and what they post runs on the next step.
                Thread.sleep(60);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again and keeps looping, so each later sleep throws at
                // once and the remaining steps run without real pauses.
                Thread.currentThread().interrupt();
            }
        }
        // One last check after the final step, so a condition met during that step still yields
        // true.
        return done.getAsBoolean();
    }

    /**
     * Depth-first search in child order that returns the first TextView, Buttons included, whose
     * text equals the string exactly. Invisible views are searched too, and null means no match.
     */
    public static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void tap(View root, String text) {
        View view = findByText(root, text);
        assertNotNull("no view with text " + text, view);
        // a touch reaches the nearest view that handles clicks
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // When no ancestor has a listener, the loop stops at the topmost View and the click there
        // may do nothing; the idle runs what the click posted.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Touches the middle of the view that shows the text, through the window as a finger does, after
     * checking that every control and text shown in the window has a size and lies on the screen, and
     * that each text differs from what lies under it.
     */
    public static void touch(View root, String text) {
        // The root must already be measured and laid out, since a width or height of zero makes
        // createBitmap throw.
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        assertShown(root, window);
        View view = findByText(root, text);
        assertNotNull("no view with text " + text, view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the centre: a view at (40, 600) that is 200 by 96 px is touched at
        // (140, 648).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at one point 50 ms apart go in from the root, so hit testing picks the
        // view under the point, and a view drawn over the target can take the touch.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Android's View posts the click on the up event, so it runs only during this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns at once for an INVISIBLE or GONE view, which also skips its whole subtree. A visible
     * view is checked when it has a click listener or non-empty text, and its children are checked
     * after it.
     */
    private static void assertShown(View view, Bitmap window) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (view.hasOnClickListeners() || text) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            String name = view + (text ? " '" + ((TextView) view).getText() + "'" : "");
            assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
            // Bounds are in window pixels: a view 200 px wide at x 600 fails in a window 720 px
            // wide, because 800 > 720.
            assertTrue(name + " lies off the screen", at[0] >= 0 && at[1] >= 0
                    && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
            if (text) {
                // Copies only the view's rectangle; the stride equals the view's width, so the
                // rows pack without gaps.
                int[] pixels = new int[view.getWidth() * view.getHeight()];
                window.getPixels(pixels, 0, view.getWidth(), at[0], at[1], view.getWidth(), view.getHeight());
                // drawn text gives many shades over its ground; text of its ground's colour, a few edges at most
                assertTrue(name + " can't be seen", java.util.Arrays.stream(pixels).distinct().count() > 8);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertShown(((ViewGroup) view).getChildAt(i), window);
            }
        }
    }

    /** Starts the activity that answers the launcher's intent, as Android does, built and set up. */
    public static Activity startLauncher(Application app) throws ClassNotFoundException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        // The launch component's class is loaded by name, so asSubclass fails at once if it is not
        // an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so a dialog shown during
        // those steps already exists on return.
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** The next activity that the given one started, built and set up (created, started, resumed). */
    public static <T extends Activity> T followTo(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
        // the next one. The component must name cls exactly, so a subclass fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Draws the activity's window, and the dialog over it when one is given, into a PNG file. */
    public static File screenshot(Activity activity, Dialog dialog, File file) throws Exception {
        // A fixed size in pixels, whatever the configured screen.
        int width = 720;
        int height = 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(activity.getWindow().getDecorView(), canvas, width, height, false);
        if (dialog != null && dialog.isShowing()) {
            // A part-transparent black over the whole canvas dims the activity before the dialog
            // is drawn on top.
            canvas.drawColor(0x99000000);
            draw(dialog.getWindow().getDecorView(), canvas, width, height, true);
        }
        // The file needs a parent directory, which mkdirs creates when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The view gets the full width. With wrap it gets at most the full height and keeps its own,
     * centred by the translate: a 400 px dialog in 1280 is offset 440 px. save and restoreToCount
     * keep that offset from leaking into the next draw.
     */
    private static void draw(View view, Canvas canvas, int width, int height, boolean wrap) {
        int hSpec = View.MeasureSpec.makeMeasureSpec(height, wrap ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), hSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int save = canvas.save();
        canvas.translate(0, (height - view.getMeasuredHeight()) / 2f * (wrap ? 1 : 0));
        view.draw(canvas);
        canvas.restoreToCount(save);
    }
}
