/*
 * Robolectric tests of the calculation. One presses calculate and checks the progress bar, the
 * expectation, the dispersion and two table rows. The other calls EvBonus directly to check how
 * hands are tallied into slots.
 */
package ru.telvidor.oasispokerbonuscalculator;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculateTest {

    @Test
    public void calculateShowsExpectationCountsAndProbabilities() throws Exception {
        MainActivity a = Ui.start();
        a.findViewById(R.id.calculate).performClick();
        // Checked before waiting, so the bar must appear as soon as the click is handled, while
        // the work is still running.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar).getVisibility());
        Ui.awaitCalculation(a);
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
        assertEquals("-5.92", Ui.shown(a));
        // A zero delta requires the stored dispersion to equal the literal 45.18 exactly.
        assertEquals(45.18, a.table.getDispersion(), 0);
        assertEquals("4", Ui.text(Ui.row(a, 0), R.id.quan));
        assertEquals("0.00015", Ui.text(Ui.row(a, 0), R.id.prob));
        assertEquals("Ace-King", Ui.text(Ui.row(a, 13), R.id.name));
        assertEquals("167280", Ui.text(Ui.row(a, 13), R.id.quan));
        // 167280 / 2598960 * 100 gives 6.43642 to five decimals.
        assertEquals("6.43642", Ui.text(Ui.row(a, 13), R.id.prob));
    }

    @Test
    public void everyHandFallsIntoItsOwnSlot() {
        MainActivity a = Ui.start();
        int[] counts = new int[19];
        a.EvBonus(new int[19], counts, new double[1]);
        // The nineteen counts sum to 2598960, so each five-card hand lands in exactly one slot,
        // while slots 1, 10 and 11 stay empty.
        assertArrayEquals(new int[] {1135260, 0, 675840, 123552, 54912, 10200, 5108, 3744, 624, 36,
                0, 0, 4, 84480, 84480, 84480, 84480, 84480, 167280}, counts);
    }
}
