/*
 * Starts a local stub server and the main activity under Robolectric for UI tests. Tests can then
 * poll the UI until a condition holds and read the visible texts in tree order. startApp must run
 * before a test touches the activity, and stop shuts the server afterwards. Between checks,
 * waitFor drains the main looper, where background threads post their results.
 */
package com.jalnetro.jalnetro;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the stand-in server, the app started as a user starts it, and waits on its looper. */
public class AppHarness {

    public StubServer server;
    public MainActivity activity;

    public MainActivity startApp() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Returns only once the dish list has at least one child row, so tests begin with dish
        // rows on screen.
        waitFor(() -> activity.findViewById(R.id.select_dishes_recycler_view) != null
                && ((ViewGroup) activity.findViewById(R.id.select_dishes_recycler_view)).getChildCount() > 0);
        return activity;
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds; network answers arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Sets a 20-second deadline. Each pass idles the looper, checks the condition, then sleeps
        // 20 ms so worker threads can post.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Reaching the deadline fails the current test instead of letting it hang.
        fail("timed out waiting");
    }

    /** The texts a user sees, in screen order. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden container
        // drops its whole subtree.
        if (!v.isShown()) {
            return;
        }
        // Walks depth-first with the parent before its children, so a container's own text comes
        // first. Empty TextViews are skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
