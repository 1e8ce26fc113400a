/*
 * Robolectric tests of payout editing in MainActivity's rows: typing into a payout field, stepping
 * with the up and down arrows, the long-press repeat, and how a release or a cancel touch stops
 * that repeat. Each check reads the payout back both from linesToShow and from the field. Several
 * checks confirm that an edit replaces the shown expectation with "0".
 */
package ru.telvidor.oasispokerbonuscalculator;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    /**
     * Sends one event with the given action, zero times and position (0, 0), straight to the arrow
     * view.
     */
    static void touch(View arrow, int action) {
        arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void typedPayoutIsSetAndEmptyFieldBecomesZeroWhenKeyboardCloses() {
        MainActivity a = Ui.start();
        EditText payout = Ui.row(a, 0).findViewById(R.id.payout);
        payout.requestFocus();
        payout.setText("1234");
        assertEquals(1234, a.linesToShow[0].getPayout());
        // An empty field leaves the last payout in place until the keyboard closes.
        payout.setText("");
        assertEquals(1234, a.linesToShow[0].getPayout());
        a.onVisibilityChanged(false);
        assertFalse(payout.hasFocus());
        assertEquals(0, a.linesToShow[0].getPayout());
        assertEquals("0", payout.getText().toString());
        assertEquals("0", Ui.shown(a));
    }

    @Test
    public void arrowsStepByOneBelowFiftyAndByFiveAbove() {
        MainActivity a = Ui.start();
        // Row 4, Flush, starts at 50.
        View row = Ui.row(a, 4);
        EditText payout = row.findViewById(R.id.payout);
        // From 50, up steps by 5 to 55 and down returns to 50. Below 50 the step is 1, so the next
        // down gives 49 and the last up gives 50.
        int[] expected = {55, 50, 49, 50};
        int[] arrows = {R.id.up, R.id.down, R.id.down, R.id.up};
        for (int i = 0; i < arrows.length; i++) {
            row.findViewById(arrows[i]).performClick();
            assertEquals(expected[i], a.linesToShow[4].getPayout());
            assertEquals(String.valueOf(expected[i]), payout.getText().toString());
        }
        // Clicks alone keep the initial "0.0"; releasing an arrow is what clears the display to
        // "0".
        assertEquals("0.0", Ui.shown(a));
        touch(row.findViewById(R.id.up), MotionEvent.ACTION_UP);
        assertEquals("0", Ui.shown(a));
    }

    @Test
    public void longPressRepeatsUntilRelease() throws Exception {
        MainActivity a = Ui.start();
        // Row 6, Three of a kind, starts at 25.
        View row = Ui.row(a, 6);
        View up = row.findViewById(R.id.up);
        up.performLongClick();
        Thread.sleep(500);
        touch(up, MotionEvent.ACTION_UP);
        Thread.sleep(300);
        Ui.idle();
        int stepped = a.linesToShow[6].getPayout();
        // Half a second of repeating from 25 must add at least two steps of 1, hence the bound of
        // 27.
        assertTrue(stepped >= 27);
        assertEquals(String.valueOf(stepped), ((EditText) row.findViewById(R.id.payout)).getText().toString());
        assertEquals("0", Ui.shown(a));
        // After the release the value must stay put, which shows the repeat stopped.
        Thread.sleep(300);
        assertEquals(stepped, a.linesToShow[6].getPayout());
    }

    @Test
    public void cancelledTouchStopsTheRepeat() throws Exception {
        MainActivity a = Ui.start();
        View row = Ui.row(a, 6);
        for (int id : new int[] {R.id.up, R.id.down}) {
            View arrow = row.findViewById(id);
            arrow.performLongClick();
            Thread.sleep(300);
            touch(arrow, MotionEvent.ACTION_CANCEL);
            Thread.sleep(300);
            int stopped = a.linesToShow[6].getPayout();
            Thread.sleep(300);
            assertEquals(stopped, a.linesToShow[6].getPayout());
        }
    }
}
