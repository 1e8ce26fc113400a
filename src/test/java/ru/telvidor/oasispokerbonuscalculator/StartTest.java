package ru.telvidor.oasispokerbonuscalculator;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensDefaultTable() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Bonus calculator", activity.getSupportActionBar().getTitle());
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        assertEquals(14, rv.getAdapter().getItemCount());
        assertEquals("0.0", ((TextView) activity.findViewById(R.id.mathExpValue)).getText().toString());
    }
}
