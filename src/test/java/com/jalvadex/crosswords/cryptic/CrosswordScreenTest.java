/*
 * Checks that the first crossword the app opens is crossword 111, with its 13 by 13 grid and its
 * clue list. Each grid row is rebuilt as text from the cell views: '#' for a block, otherwise the
 * cell's private clueNumber, or '.' when that is empty. Each row is compared with GRID one at a
 * time, so a failure names the row.
 */
package com.jalvadex.crosswords.cryptic;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrosswordScreenTest {

    /** Crossword 111 with its blocks as '#' and each numbered cell's number at its top left. */
    private static final String[] GRID = {
            "1 2 . 3 . 4 . . 5 # 6 # 7",
            "# . # . # . # # 8 . . . .",
            "9 . . . . . . # . # . # .",
            "# . # . # . # 10 . . . . .",
            "11 . . . . . # # . # . # .",
            ". # # . # 12 . 13 . . . . .",
            ". # 14 # # . # . # # . # .",
            "15 . . . 16 . . . # 17 # # .",
            ". # . # . # # 18 . . . 19 .",
            "20 . . . . . # . # . # . #",
            ". # . # . # 21 . . . . . .",
            "22 . . . . # # . # . # . #",
            ". # . # 23 . . . . . . . .",
    };

    /**
     * Each test starts the app afresh from the state Screens.setUp resets.
     */
    @Before
    public void setUp() {
        Screens.setUp();
    }

    @Test
    public void opensCrossword111WithItsGridNumbersAndClues() {
        CrosswordActivity crossword = Screens.openCrossword();

        LinearLayout grid = crossword.findViewById(R.id.grid);
        assertEquals(13, grid.getChildCount());
        for (int r = 0; r < 13; r++) {
            StringBuilder row = new StringBuilder();
            for (int c = 0; c < 13; c++) {
                CrosswordCellView cell = Screens.cell(crossword, r, c);
                String number = Screens.field(cell, "clueNumber");
                // Every cell but the first is preceded by a single space, which matches how GRID's
                // rows are written, including the two-digit numbers.
                row.append(c == 0 ? "" : " ").append(cell.isBlock() ? "#" : number.isEmpty() ? "." : number);
            }
            // The message counts rows from 1, as GRID's comment does.
            assertEquals("row " + (r + 1), GRID[r], row.toString());
        }

        ListView clues = crossword.findViewById(R.id.clues);
        // The heading rows sit among the clues, Across at 0 and Down at 13, so positions 1 to 12
        // are across clues and 14 to 25 are down clues.
        assertEquals("Across", title(clues, 0));
        assertEquals("1. Put prison helper's position in jeopardy (2,7)", title(clues, 1));
        assertEquals("23. Trace idea that is wrong and root it out (9)", title(clues, 12));
        assertEquals("Down", title(clues, 13));
        assertEquals("2. It's pleasant embracing an Eastern relative (5)", title(clues, 14));
        assertEquals("19. Unsuitable camouflage paint (5)", title(clues, 25));
    }

    /**
     * Each item of the clue list's adapter is expected to be a ListItem.
     */
    private static String title(ListView clues, int position) {
        return ((ListItem) clues.getItemAtPosition(position)).getTitle();
    }
}
