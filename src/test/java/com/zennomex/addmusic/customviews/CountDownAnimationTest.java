/*
 * Checks that CountDownAnimation shows a start count in a TextView, counting down one a second,
 * then hides the view and calls its listener exactly once, and that cancel stops it with no call.
 * JUnit makes a new test instance per test, so the view and the list of ends start fresh each
 * time.
 */
package com.zennomex.addmusic.customviews;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.zennomex.addmusic.AppRun;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CountDownAnimationTest extends AppRun {
    private final TextView view = new TextView(RuntimeEnvironment.getApplication());
    private final List<CountDownAnimation> ends = new ArrayList<>();

    private CountDownAnimation start() {
        CountDownAnimation countDown = new CountDownAnimation(view, 5);
        countDown.setAnimation(new AlphaAnimation(1, 0));
        // A start count of 3 gives the numbers 3, 2, 1.
        countDown.setStartCount(3);
        // Records each countdown the listener gets, so a second end would show up as a second
        // entry.
        countDown.setCountDownListener(ends::add);
        countDown.start();
        return countDown;
    }

    @Test
    public void countsDownOnceASecondThenHidesAndEndsOnce() {
        CountDownAnimation countDown = start();
        for (String number : new String[]{"3", "2", "1"}) {
            assertEquals(number, view.getText().toString());
            assertEquals(View.VISIBLE, view.getVisibility());
            assertTrue(ends.isEmpty());
            idle(1000);
        }

        assertEquals(View.GONE, view.getVisibility());
        // Five more seconds show that the end is not reported again.
        idle(5000);
        assertEquals(Collections.singletonList(countDown), ends);
    }

    @Test
    public void cancelStopsTheCountWithoutEnding() {
        start().cancel();
        idle(5000);

        // After a cancel the first number stays and the view is never hidden by an end.
        assertEquals("3", view.getText().toString());
        assertTrue(ends.isEmpty());
    }
}
