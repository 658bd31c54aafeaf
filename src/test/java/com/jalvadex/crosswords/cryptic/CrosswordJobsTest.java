/*
 * Exercises the crossword and options screens through Screens, and each test starts from a fresh
 * app start that lands on crossword 111. Grid state is read back from each cell view's private
 * fillColor and feedbackState fields and its letters. A clue counts as solved when a newly built
 * row for it has the strike-through paint flag. Menus, buttons and dialogs are found by their
 * visible text. The keyboard is driven through onRelease with letters or negative key codes.
 */
package com.jalvadex.crosswords.cryptic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of the crossword and options screens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CrosswordJobsTest {

    /**
     * These are compared directly with a cell's fillColor: WORD for the other cells of the
     * selected word, ACTIVE for the cell with the cursor. ACTIVE is also the selected colour that
     * Reset defaults brings back, so a change to the app's colours must be made here too.
     */
    private static final int WORD = 0xFFE0E0F0;
    private static final int ACTIVE = 0xFFFFA0A0;

    private CrosswordActivity crossword;
    private ListView clues;

    /**
     * Screens.setUp resets shared state before openCrossword goes through the splash screen to the
     * crossword.
     */
    @Before
    public void setUp() {
        Screens.setUp();
        crossword = Screens.openCrossword();
        clues = crossword.findViewById(R.id.clues);
    }

    @Test
    public void playHighlightsTheWordFillsItAndStrikesThroughTheSolvedClue() {
        // The clue list has heading rows, so position 2 is the second across clue. The trailing
        // comment counts rows and columns from 1, while fill takes indices from 0, so the word
        // starts at fill(1, 8).
        Screens.tapItem(clues, 2); // 8 across: INNER at row 2, columns 9 to 13
        Screens.frames(crossword);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel().getPanelState());
        // The cursor cell gets ACTIVE, and the loop over indices 9 to 12 covers the word's other
        // four cells.
        assertEquals(ACTIVE, fill(1, 8));
        for (int c = 9; c < 13; c++) {
            assertEquals(WORD, fill(1, c));
        }
        // The cell above the word, in another word, keeps its plain white fill.
        assertEquals(Color.WHITE, fill(0, 8));

        Screens.type(crossword, "INN");
        // The key code -5 deletes: after typing INN, two presses leave IN, and typing NNER then
        // completes INNER, so the cursor stepped back each time.
        crossword.onRelease(-5);
        crossword.onRelease(-5);
        assertEquals("IN", word(1, 8, 5));
        Screens.type(crossword, "NNER");
        assertEquals("INNER", word(1, 8, 5));
        // Filling the word strikes through clue 2 but not the next clue, at position 3.
        assertTrue(struck(2));
        assertFalse(struck(3));

        // row 1, column 2 is in 1 across and 2 down: each tap switches between them
        Screens.cell(crossword, 0, 1).performClick();
        // The first tap on the shared cell selects 1 across, a 9-letter word running to index 8,
        // which is why cell (0, 8) turns WORD.
        assertEquals(WORD, fill(0, 8));
        assertEquals(ACTIVE, fill(0, 1));
        // The second tap on the same cell switches to 2 down: (0, 8) goes back to white, and (4,
        // 1), the last of its five cells, turns WORD.
        Screens.cell(crossword, 0, 1).performClick();
        assertEquals(Color.WHITE, fill(0, 8));
        assertEquals(WORD, fill(4, 1));

        // dragging the grid from a cell pans it and selects nothing; a tap on the cell selects it
        CrosswordCellView start = Screens.cell(crossword, 12, 4); // 23 across: ERADICATE
        // Moving from x=2 to x=40 between down and up counts as a pan: 23 across stays unselected
        // and 2 down is still marked.
        touch(start, MotionEvent.ACTION_DOWN, 2, 2);
        touch(start, MotionEvent.ACTION_MOVE, 40, 2);
        touch(start, MotionEvent.ACTION_UP, 40, 2);
        assertEquals(Color.WHITE, fill(12, 4));
        assertEquals(WORD, fill(4, 1));
        // Down and up at the same point is a tap, so it selects 23 across and clears the 2 down
        // marking.
        touch(start, MotionEvent.ACTION_DOWN, 2, 2);
        touch(start, MotionEvent.ACTION_UP, 2, 2);
        assertEquals(ACTIVE, fill(12, 4));
        assertEquals(Color.WHITE, fill(4, 1));
    }

    @Test
    public void checkMarksRightAndWrongLettersAndTheFinishedGridIsAnnounced() {
        Screens.tapItem(clues, 2);
        Screens.type(crossword, "IX");
        checkOrReveal("Check", "Word");
        assertEquals(1, feedback(1, 8));
        assertEquals(2, feedback(1, 9));
        assertEquals(0, feedback(1, 10));
        checkOrReveal("Check", "Grid");
        // No alert dialog has been shown yet in this test, so null shows that checking the
        // incomplete grid announced nothing.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        checkOrReveal("Reveal", "Grid");
        checkOrReveal("Check", "Grid");
        assertEquals("Crossword Finished", shownDialogTitle());
    }

    @Test
    public void revealLetterWordAndGridAndTheMessagesWhenNothingIsSelected() {
        checkOrReveal("Reveal", "Letter");
        assertEquals("No block is currently selected.", Screens.toast());
        checkOrReveal("Reveal", "Word");
        assertEquals("No clue is currently selected.", Screens.toast());

        // Position 14 is the first down clue, just after the Down heading at 13.
        Screens.tapItem(clues, 14); // 2 down: NIECE from row 1, column 2
        checkOrReveal("Reveal", "Letter");
        // Reveal Letter fills only the cursor cell, which is the first cell of 2 down; down()
        // reads the word down column 1.
        assertEquals("N", down(0, 1, 5));
        checkOrReveal("Reveal", "Word");
        assertEquals("NIECE", down(0, 1, 5));
        assertTrue(struck(14));
        // Revealing the grid fills every word, including 23 across from (12, 4), and strikes
        // through its clue at position 12.
        checkOrReveal("Reveal", "Grid");
        assertEquals("ERADICATE", word(12, 4, 9));
        assertTrue(struck(12));
    }

    @Test
    public void clearEmptiesTheGridOnlyAfterYes() {
        checkOrReveal("Reveal", "Grid");
        Screens.menu(crossword, "Clear crossword");
        assertEquals("Are you sure?", shownDialogTitle());
        Screens.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("INSUPPORT", word(0, 0, 9));
        // The menu is still open after No, so its item is tapped again directly without reopening
        // it.
        Screens.click(crossword, "Clear crossword");
        Screens.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", word(0, 0, 9));
        assertFalse(struck(1));
        // After Yes the grid is empty, the clue is no longer struck through, and the menu is
        // closed.
        assertEquals(View.GONE, crossword.findViewById(R.id.cwmenu).getVisibility());
    }

    @Test
    public void zoomDoublesTheCellsFromTheKeyAndFromTheMenuAndBack() {
        int size = Screens.cell(crossword, 0, 0).getLayoutParams().width;
        crossword.onRelease(-3);
        assertEquals(2 * size, Screens.cell(crossword, 0, 0).getLayoutParams().width);
        Screens.menu(crossword, "Zoom");
        assertEquals(size, Screens.cell(crossword, 0, 0).getLayoutParams().width);
    }

    @Test
    public void menuKeyAndButtonToggleTheMenuAndBackClosesOneThingAtATime() {
        View menu = crossword.findViewById(R.id.cwmenu);
        crossword.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, menu.getVisibility());
        Screens.click(crossword, "Menu");
        assertEquals(View.GONE, menu.getVisibility());

        Screens.menu(crossword, "Check");
        crossword.onBackPressed();
        assertEquals(View.GONE, crossword.findViewById(R.id.subreveal).getVisibility());
        Screens.click(crossword, "Menu");
        crossword.onBackPressed();
        assertEquals(View.GONE, menu.getVisibility());
        Screens.tapItem(clues, 1);
        Screens.frames(crossword);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel().getPanelState());
        crossword.onBackPressed();
        Screens.frames(crossword);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel().getPanelState());
        crossword.onBackPressed();
        assertEquals("Exit Cryptic Crosswords", shownDialogTitle());
        Screens.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(crossword.isFinishing());
    }

    @Test
    public void optionsAreKeptAndTheCrosswordAppliesThem() {
        Screens.tapItem(clues, 2);
        Screens.type(crossword, "IN");
        OptionsActivity options = openOptions();
        options.findViewById(R.id.screenOnImage).performClick();
        ((Spinner) options.findViewById(R.id.numSize)).setSelection(2);
        options.findViewById(R.id.selectedColourImage).performClick();
        Screens.idle();
        ColorPickerView wheel = Screens.field(ShadowAlertDialog.getLatestAlertDialog(), "picker");
        // A tap at a quarter of the width and halfway down lands left of the wheel's centre, away
        // from the pale default. That is why the saturation check expects more than 0.8.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 4f, wheel.getHeight() / 2f);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() / 4f, wheel.getHeight() / 2f);
        int picked = wheel.getColor();
        float[] hsv = new float[3];
        Color.colorToHSV(picked, hsv);
        assertTrue(hsv[1] > 0.8f); // further out on the wheel than the pale default
        assertNotEquals(ACTIVE, picked);
        Screens.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Screens.click(options, "Done");
        Screens.returnResult(crossword, options);
        assertFalse(crossword.findViewById(R.id.flmain).getKeepScreenOn());
        assertEquals(2, crossword.cellNumSize);
        assertEquals(picked, crossword.selectedColour);
        assertEquals("IN", word(1, 8, 5));

        options = openOptions();
        options.findViewById(R.id.smallGridImage).performClick();
        Screens.click(options, "Done");
        Screens.returnResult(crossword, options);
        // With the small-grid option a cell is (320 - 120) / 13 = 200 / 13 = 15 in integer
        // division, against the default 320 / 13 = 24.
        assertEquals((320 - 120) / 13, crossword.cellSize);

        options = openOptions();
        // The spinner reopens at 2, so the number size was stored and not only handed back in the
        // result.
        assertEquals(2, ((Spinner) options.findViewById(R.id.numSize)).getSelectedItemPosition());
        // Reset defaults brings back keep-screen-on, number size 4, the ACTIVE colour and the full
        // cell size; the typed letters stay.
        Screens.click(options, "Reset defaults");
        Screens.click(options, "Done");
        Screens.returnResult(crossword, options);
        assertTrue(crossword.findViewById(R.id.flmain).getKeepScreenOn());
        assertEquals(4, crossword.cellNumSize);
        assertEquals(ACTIVE, crossword.selectedColour);
        assertEquals(320 / 13, crossword.cellSize);
        assertEquals("IN", word(1, 8, 5));
    }

    /**
     * Screens.next checks that the menu item started OptionsActivity and pauses the crossword
     * before the options screen starts.
     */
    private OptionsActivity openOptions() {
        Screens.menu(crossword, "Options");
        return Screens.next(crossword, OptionsActivity.class);
    }

    @Test
    public void moreAppsRateAndAdFreeOpenStoreLinks() {
        Screens.menu(crossword, "More apps");
        MoreAppsActivity apps = Screens.next(crossword, MoreAppsActivity.class);
        Screens.tapItem(apps.findViewById(R.id.appslist), 0);
        assertEquals("market://details?id=com.jalvadex.crosswords.cryptic.adfree", viewed(apps));

        Screens.menu(crossword, "Rate");
        assertEquals("market://details?id=com.jalvadex.crosswords.cryptic", viewed(crossword));
        Screens.click(crossword, "Ad-free");
        assertEquals("market://details?id=com.jalvadex.crosswords.cryptic.adfree", viewed(crossword));
    }

    /**
     * The event goes to the view's own dispatchTouchEvent, with down time and event time both set
     * to now.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Opens the menu, taps the mode ("Check" or "Reveal") to open its sub-menu, then taps the
     * target text in it.
     */
    private void checkOrReveal(String mode, String what) {
        Screens.menu(crossword, mode);
        Screens.click(crossword, what);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next activity
     * that was started.
     */
    private static String viewed(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private SlidingUpPanelLayout panel() {
        return crossword.findViewById(R.id.sliding_layout);
    }

    /**
     * Reads the cell view's private field by reflection and unboxes the stored Integer.
     */
    private int fill(int row, int col) {
        return Screens.<Integer>field(Screens.cell(crossword, row, col), "fillColor");
    }

    private int feedback(int row, int col) {
        return Screens.<Integer>field(Screens.cell(crossword, row, col), "feedbackState");
    }

    /**
     * Joins getVal of the cells along the row, so a cleared word reads as the empty string.
     */
    private String word(int row, int col, int length) {
        StringBuilder sb = new StringBuilder();
        for (int c = col; c < col + length; c++) {
            sb.append(Screens.cell(crossword, row, c).getVal());
        }
        return sb.toString();
    }

    private String down(int row, int col, int length) {
        StringBuilder sb = new StringBuilder();
        for (int r = row; r < row + length; r++) {
            sb.append(Screens.cell(crossword, r, col).getVal());
        }
        return sb.toString();
    }

    /**
     * A new row is built with a null convertView, so it shows the adapter's current item and not a
     * row view that was reused.
     */
    private boolean struck(int position) {
        TextView text = clues.getAdapter().getView(position, null, clues).findViewById(R.id.cluetext);
        return (text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    /**
     * String.valueOf turns a null title into the text "null" instead of throwing.
     */
    private static String shownDialogTitle() {
        ShadowDialog latest = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return String.valueOf(latest.getTitle());
    }
}
