/*
 * Robolectric tests of saving, creating, opening and deleting tables. Tables are saved with saveAs
 * through the name dialog and read back by deserializing the private file named after the table.
 * The start table is checked in the "StartTable" preferences. Opening goes through
 * SavedFilesActivity, built from the intent MainActivity started for a result, and its result is
 * passed back with giveBack. The save and open menu items are checked for staying disabled until a
 * table exists.
 */
package ru.telvidor.oasispokerbonuscalculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectInputStream;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * Fills the name field of the most recent dialog and presses its positive button, then runs
     * the main looper so the save and its toast complete.
     */
    static void typeName(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tableNameInput)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    static void saveAs(MainActivity a, String name) {
        Ui.menu(a, R.id.saveAsItem);
        typeName(name);
    }

    static Table read(MainActivity a, String name) throws Exception {
        return (Table) new ObjectInputStream(a.openFileInput(name)).readObject();
    }

    static String startTable(MainActivity a) {
        // Returns null when no start table has been stored yet.
        return a.getSharedPreferences("StartTable", 0).getString("TableName", null);
    }

    @Test
    public void saveAsAsksForNameAndSavesComputedTable() throws Exception {
        MainActivity a = Ui.start();
        assertFalse(Ui.menu(a, R.id.saveItem));
        // An empty name is refused with a toast, and the dialog stays open for another try.
        saveAs(a, "");
        assertEquals("Enter the table name", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        typeName("Mine");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Saved table \"Mine\"", ShadowToast.getTextOfLatestToast());
        assertEquals("Mine", a.getSupportActionBar().getTitle());
        assertEquals("Mine", startTable(a));
        // The saved file holds computed results even though calculate was never pressed.
        assertEquals(-5.92, read(a, "Mine").getMathExp(), 0);
        assertEquals(4, read(a, "Mine").getTablelinesList()[0].getCount());
        // Save becomes enabled once the open table has a name.
        assertTrue(Ui.menu(a, R.id.saveItem));
    }

    @Test
    public void saveOverwritesFileWithComputedResults() throws Exception {
        MainActivity a = Ui.start();
        saveAs(a, "Mine");
        // Row 6, Three of a kind, from 25 to 0: the expectation drops by 25 * 54912 / 2598960.
        EditText payout = Ui.row(a, 6).findViewById(R.id.payout);
        payout.requestFocus();
        payout.setText("0");
        payout.clearFocus();
        Ui.menu(a, R.id.saveItem);
        Table saved = read(a, "Mine");
        assertEquals(0, saved.getTablelinesList()[6].getPayout());
        // 25 * 54912 / 2598960 is about 0.5282, yet the expectation drops by 52.82, from -5.92 to
        // -58.74, so it is kept in percent.
        assertEquals(-58.74, saved.getMathExp(), 0);
    }

    @Test
    public void createBringsBackDefaultTable() throws Exception {
        MainActivity a = Ui.start();
        saveAs(a, "Mine");
        ((EditText) Ui.row(a, 0).findViewById(R.id.payout)).setText("7");
        // Create must drop the unsaved payout of 7 typed into row 0.
        Ui.menu(a, R.id.createItem);
        assertEquals("Bonus calculator", a.getSupportActionBar().getTitle());
        assertEquals("1000", Ui.text(Ui.row(a, 0), R.id.payout));
        assertEquals("0.0", Ui.shown(a));
        // A fresh table has no name, so save is disabled again.
        assertFalse(Ui.menu(a, R.id.saveItem));
    }

    static SavedFilesActivity openList(MainActivity a) {
        assertTrue(Ui.menu(a, R.id.openItem));
        // Takes the intent MainActivity passed to startActivityForResult, so the list is built as
        // the system would build it.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SavedFilesActivity.class, started).setup().get();
    }

    /** Hands the list's result back to MainActivity, as the system does when the list finishes. */
    static void giveBack(MainActivity a, SavedFilesActivity list) {
        shadowOf(a).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Ui.idle();
    }

    @Test
    public void openShowsChosenTable() throws Exception {
        MainActivity a = Ui.start();
        // With no saved files, the open item is disabled.
        assertFalse(Ui.menu(a, R.id.openItem));
        saveAs(a, "First");
        Ui.menu(a, R.id.createItem);
        saveAs(a, "Second");
        SavedFilesActivity list = openList(a);
        assertEquals(2, list.tables.size());
        // The list order is not fixed here, so the test finds which row holds "First".
        int first = Ui.text(Ui.row(list, 0), R.id.tableName).equals("First") ? 0 : 1;
        Ui.row(list, first).findViewById(R.id.tableName).performClick();
        assertTrue(list.isFinishing());
        giveBack(a, list);
        assertEquals("First", a.getSupportActionBar().getTitle());
        assertEquals("First", startTable(a));
        assertEquals("-5.92", Ui.shown(a));
        // A count of 4 shows the opened table keeps the results computed when it was saved.
        assertEquals("4", Ui.text(Ui.row(a, 0), R.id.quan));
    }

    @Test
    public void deleteRemovesFilesAndResetsOpenTable() throws Exception {
        MainActivity a = Ui.start();
        saveAs(a, "Only");
        SavedFilesActivity list = openList(a);
        View row = Ui.row(list, 0);
        // Delete icons stay hidden until delete mode is switched on from the menu.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.deleteiv).getVisibility());
        Ui.menu(list, R.id.deleteItem);
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        assertEquals("Cancel", toolbar.getMenu().findItem(R.id.deleteItem).getTitle());
        // Fetched again so the check reads the row as bound after the switch to delete mode.
        row = Ui.row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.deleteiv).getVisibility());
        row.findViewById(R.id.deleteiv).performClick();
        Ui.idle();
        assertEquals(0, a.fileList().length);
        // Deleting the table that was open resets the start table to "DefaultTable".
        assertEquals("DefaultTable", startTable(a));
        assertEquals(View.VISIBLE, list.findViewById(R.id.noFilesInMemory).getVisibility());
        assertFalse(toolbar.getMenu().findItem(R.id.deleteItem).isVisible());
        list.onBackPressed();
        // Back after a deletion ends the list with result code 1, and handing that back makes
        // MainActivity fall back to the default table.
        assertEquals(1, shadowOf(list).getResultCode());
        giveBack(a, list);
        assertEquals("Bonus calculator", a.getSupportActionBar().getTitle());
        assertEquals("0.0", Ui.shown(a));
    }
}
