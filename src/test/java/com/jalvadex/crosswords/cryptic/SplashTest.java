/*
 * Robolectric tests of the splash screen, MainActivity. The first test checks the title and
 * version texts and that the show-at-start box begins ticked. It then checks that clicking
 * Continue opens CrosswordActivity. The second test unticks the box and then starts MainActivity
 * again, which must come back unticked, finish itself and start CrosswordActivity.
 */
package com.jalvadex.crosswords.cryptic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() {
        Screens.setUp();
    }

    @Test
    public void splashShowsTitleAndVersionAndContinueOpensTheCrossword() {
        MainActivity main = Screens.start(MainActivity.class, null);
        assertEquals("Cryptic Crosswords", ((TextView) main.findViewById(R.id.apptitle)).getText().toString());
        assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.version)).getText().toString());
        assertTrue(((CheckBox) main.findViewById(R.id.checkBox1)).isChecked());
        Screens.click(main, "Continue");
        CrosswordActivity crossword = Screens.next(main, CrosswordActivity.class);
        // Continue must both start the crossword and finish the splash, while the crossword screen
        // itself stays open.
        assertTrue(main.isFinishing());
        assertFalse(crossword.isFinishing());
    }

    @Test
    public void untickedShowAtStartIsKeptAndTheNextStartOpensTheCrosswordDirectly() {
        MainActivity first = Screens.start(MainActivity.class, null);
        // The click turns the box from its ticked default to unticked, and the second start below
        // reads that choice back.
        first.findViewById(R.id.checkBox1).performClick();
        // Unticking alone must not close the splash; only a later start acts on it.
        assertFalse(first.isFinishing());

        // A new MainActivity in the same test shares no object with the first one, so an unticked
        // box here can only come from state that the first one kept.
        MainActivity second = Screens.start(MainActivity.class, null);
        assertFalse(((CheckBox) second.findViewById(R.id.checkBox1)).isChecked());
        // With the box unticked, the splash finishes at once, and the shadow records
        // CrosswordActivity as the next started activity.
        assertTrue(second.isFinishing());
        assertEquals(CrosswordActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
