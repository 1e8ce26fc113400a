/*
 * Test helpers that drive the app through Robolectric on the main looper. Each action that posts
 * work is followed by idle, so menus, dialogs and row bindings are finished before a test reads
 * them.
 */
package ru.telvidor.oasispokerbonuscalculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app's screens as a user does. */
class Ui {

    /** Starts the manifest's launcher activity, as the launcher does. */
    static MainActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails at once if the manifest's launcher is not MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the Toolbar's overflow, which prepares the menu, and taps the item if enabled. */
    static boolean menu(Activity a, int id) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        toolbar.showOverflowMenu();
        idle();
        // Read before the tap, so a test can assert that an item is disabled; the tap itself is
        // still attempted.
        boolean enabled = toolbar.getMenu().findItem(id).isEnabled();
        toolbar.getMenu().performIdentifierAction(id, 0);
        toolbar.hideOverflowMenu();
        idle();
        return enabled;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The expectation under the table. */
    static String shown(MainActivity a) {
        return ((TextView) a.findViewById(R.id.mathExpValue)).getText().toString();
    }

    static View row(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Scrolling first lays the row out, since findViewHolderForAdapterPosition has no holder
        // for positions that are not laid out.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the background calculation has finished and its results are shown. */
    static void awaitCalculation(MainActivity a) throws InterruptedException {
        // Polls at most 1000 times at 10 ms, about 10 seconds, while constraintLayout is visible,
        // idling each round so results posted to the main thread get shown. On timeout it simply
        // returns, and the assertions that follow fail.
        for (int i = 0; i < 1000 && a.findViewById(R.id.constraintLayout).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
