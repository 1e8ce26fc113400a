/*
 * Robolectric tests of what MainActivity shows when it starts. They cover the built-in default
 * table and a table named in the "StartTable" preferences and stored as a serialized file. They
 * also cover the fall back to the default when that file is missing, and the help screen reached
 * from the menu.
 */
package ru.telvidor.oasispokerbonuscalculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensDefaultTable() {
        MainActivity a = Ui.start();
        assertEquals("Bonus calculator", a.getSupportActionBar().getTitle());
        assertEquals(14, ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        String[] names = {"Royal flush", "Straight flush", "Four of a kind", "Full house", "Flush",
                "Straight", "Three of a kind", "Two pairs", "Pair of aces", "Pair of kings",
                "Pair of queens", "Pair of jacks", "Pair of tens", "Ace-King"};
        int[] payouts = {1000, 500, 200, 70, 50, 40, 25, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], Ui.text(Ui.row(a, i), R.id.name));
            assertEquals(String.valueOf(payouts[i]), Ui.text(Ui.row(a, i), R.id.payout));
        }
        // Before any calculation, the expectation reads "0.0".
        assertEquals("0.0", Ui.shown(a));
    }

    @Test
    public void opensSavedStartTable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-row table is enough, since only row 0 is checked.
        Line[] lines = {new Line("Royal flush", 4, 777, 0.00015)};
        ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput("Kept", 0));
        // The third argument, 1.5, is the value that later appears as the expectation.
        out.writeObject(new Table("Kept", lines, 1.5, 2.0));
        out.close();
        // Stored before start, so MainActivity finds the name when it loads its first table.
        context.getSharedPreferences("StartTable", 0).edit().putString("TableName", "Kept").apply();
        MainActivity a = Ui.start();
        assertEquals("Kept", a.getSupportActionBar().getTitle());
        assertEquals("777", Ui.text(Ui.row(a, 0), R.id.payout));
        assertEquals("1.5", Ui.shown(a));
    }

    @Test
    public void missingStartTableFallsBackToDefault() {
        // The name points at a file that was never written, so loading must fall back to the
        // default table.
        RuntimeEnvironment.getApplication().getSharedPreferences("StartTable", 0).edit().putString("TableName", "Gone").apply();
        MainActivity a = Ui.start();
        assertEquals("Bonus calculator", a.getSupportActionBar().getTitle());
        assertEquals("1000", Ui.text(Ui.row(a, 0), R.id.payout));
    }

    @Test
    public void helpShowsHelpText() {
        MainActivity a = Ui.start();
        Ui.menu(a, R.id.helpItem);
        // Takes the intent the help item sent and builds InfoActivity from it, so the checks run
        // on the screen that was actually started.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, started).setup().get();
        assertEquals("Bonus calculator", info.getSupportActionBar().getTitle());
        assertEquals(info.getString(R.string.info), Ui.text(info.findViewById(android.R.id.content), R.id.infoText));
    }
}
