/*
 * Draws one square of the crossword grid and turns touches on it into either panning of the whole
 * grid or a clue selection. Every cell reads shared sizes, colours, bitmaps and scroll state from
 * the owning CrosswordActivity. It writes back to the activity the active row and column, the clue
 * to select and the grid scroll offsets. A touch that moves no more than 15 pixels on either axis
 * before lifting counts as a tap, which runs performClick and then onClick; a longer move pans the
 * grid instead. checkEntry sets a one-shot feedback state that the next onDraw paints as a tick or
 * cross and then clears.
 */
package com.jalvadex.crosswords.cryptic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class CrosswordCellView extends View implements View.OnClickListener {
    private int fillColor = Color.WHITE;
    /**
     * -1 means the cell belongs to no across word; onClick relies on this value, and on the same
     * value in downClueNumber, to decide which clue to select.
     */
    private int acrossClueNumber = -1;
    private int downClueNumber = -1;
    /**
     * Until setAnswer is called, a cell with no letter compares equal to this empty answer, so
     * isCorrect reports true for it.
     */
    private String answer = "";
    /**
     * Flipped by onClick only when the cell has both an across and a down clue, so repeated taps
     * alternate between the two words.
     */
    private boolean acrossActive = false;
    /**
     * Set once a move passes the 15-pixel threshold and reset on the next ACTION_DOWN; ACTION_UP
     * reads it to decide whether the gesture was a tap.
     */
    private boolean dragging = false;
    private boolean block = false;
    /*Correctness state:
        0 - none
        1 - correct
        2 - wrong
    */
    private int feedbackState = 0;

    private int row;
    private int col;
    private CrosswordActivity activity;

    private Bitmap tileBitmap;
    private Rect tileRect;

    private Paint paint = new Paint();
    private Rect textBounds = new Rect();
    private Rect numberBounds = new Rect();

    /**
     * An empty string means no clue number is drawn in the corner.
     */
    private String clueNumber = "";
    private String letter = "";

    public CrosswordCellView(Context context, Bitmap tile, int r, int c, final CrosswordActivity crosswordActivity) {
        super(context);
        row = r;
        col = c;
        activity = crosswordActivity;
        setOnClickListener(this);
        tileBitmap = tile;
        // Only the width is read, and it sets both sides of the source rectangle, so the whole
        // tile is drawn only when the bitmap is square.
        int tileSize = tileBitmap.getWidth();
        tileRect = new Rect(0, 0, tileSize, tileSize);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        dragging = false;
                        // The down point is stored on the activity, and every later move of this
                        // gesture measures its offset from it.
                        activity.touchPoint.set(motionEvent.getX(), motionEvent.getY());

                        //Find left most pan position with full grid on screen
                        activity.minScrollX = (activity.gridFrame.getWidth() - activity.gridLayout.getWidth()) / 2;
                        // For example, a 1080-pixel frame and a 1500-pixel grid give -210, letting
                        // the grid pan that far left. A grid narrower than the frame would give a
                        // positive value, so the minimum is held at 0.
                        if(activity.minScrollX > 0) {
                            activity.minScrollX = 0;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Offsets are positive when the finger moves left or up, so adding them to
                        // the scroll position moves the content along with the finger.
                        float xOffset = activity.touchPoint.x - motionEvent.getX();
                        float yOffset = activity.touchPoint.y - motionEvent.getY();
                        // Jitter of up to 15 pixels on both axes keeps the gesture a possible tap;
                        // once either axis exceeds that, the rest of the gesture pans.
                        if (!dragging && (Math.abs(xOffset) > 15 || Math.abs(yOffset) > 15)) {
                            dragging = true;
                        }
                        if (dragging) {
                            //Pan the grid by the drag offset
                            activity.scrollX += xOffset;
                            activity.scrollY += yOffset;
                            //Ensure grid cannot be scrolled out of view
                            if(activity.scrollX < activity.minScrollX) {
                                activity.scrollX = activity.minScrollX;
                            }
                            if (activity.scrollY < 0) {
                                activity.scrollY = 0;
                            }
                            //Ensure (+100px) that the grid must remain somewhat in view
                            if(activity.scrollX > (activity.gridSize + 100)) {
                                activity.scrollX = (activity.gridSize + 100);
                            }
                            // The vertical limit allows a larger overrun (gridSize + 400) than the
                            // horizontal one (gridSize + 100).
                            if (activity.scrollY > (activity.gridSize + 400)) {
                                activity.scrollY = (activity.gridSize + 400);
                            }
                            activity.gridLayout.scrollTo(activity.scrollX, activity.scrollY);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // A tap is routed through performClick so the click listener, onClick
                        // here, runs. Returning true consumes the up event, while down and move
                        // events fall through to return false.
                        if (!dragging) {
                            view.performClick();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public boolean isCorrect() {
        // Exact, case-sensitive String match, so an empty letter counts as correct only when the
        // answer is also empty.
        return (letter.equals(answer));
    }

    public boolean isBlock() {
        return block;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public void setCellSize(int size) {
        setLayoutParams(new LinearLayout.LayoutParams(size, size));
        invalidate();
    }

    public void setNum(String num) {
        clueNumber = num;
    }

    public void setAnswer(String value) {
        answer = value;
    }

    public void setAcrossClue(int num) {
        acrossClueNumber = num;
    }

    public int getAcrossClue() {
        return acrossClueNumber;
    }

    public void highlightSelected() {
        // Uses the activity's selectedBlockColour, while highlightNormal and onClick use
        // selectedColour; both setters redraw at once.
        fillColor = activity.selectedBlockColour;
        invalidate();
    }

    public void highlightNormal() {
        fillColor = activity.selectedColour;
        invalidate();
    }

    public void markBlock() {
        // Unlike the other colour setters this requests no redraw. The black fill also makes
        // onClick ignore the cell.
        fillColor = Color.BLACK;
        block = true;
    }

    public void clearHighlight() {
        fillColor = Color.WHITE;
        invalidate();
    }

    public void setVal(String value) {
        letter = value;
        invalidate();
    }

    public String getVal() {
        return letter;
    }

    public String getAnswer() {
        return answer;
    }

    public void setDownClue(int num) {
        downClueNumber = num;
    }

    public int getDownClue() {
        return downClueNumber;
    }

    @Override
    public void onClick(View view) {
        // The test is on the fill colour, so any cell currently painted black ignores taps, not
        // only cells passed to markBlock.
        if(fillColor != Color.BLACK) {
            //Hide the clue panel if it is showing
            activity.showCluePanel(false);
            activity.activeRow = row;
            activity.activeCol = col;
            // With both clues, taps alternate: a cell at 5 across and 3 down selects 5, then 3,
            // then 5 again. With one clue, that clue is always selected; with neither, selectClue
            // receives -1.
            if (acrossClueNumber != -1 && downClueNumber != -1) {
                if (!acrossActive) {
                    activity.selectClue(acrossClueNumber);
                    acrossActive = true;
                } else {
                    activity.selectClue(downClueNumber);
                    acrossActive = false;
                }
            } else {
                if (acrossClueNumber != -1) {
                    activity.selectClue(acrossClueNumber);
                } else {
                    activity.selectClue(downClueNumber);
                }
            }
            fillColor = activity.selectedColour;
            invalidate();
        }
    }

    public boolean checkEntry() {
        // Right and empty cells share this branch. An empty cell resets the state to 0 before any
        // redraw, so it shows no symbol and returns false. A filled right cell returns true and
        // gets a tick, and a wrong one returns false and gets a cross.
        if(letter.equals(answer) || letter.length() == 0) {
            feedbackState = 1;
            invalidate();
            if(letter.length() > 0) {
                return true;
            }else {
                feedbackState = 0;
                return false;
            }
        }else {
            feedbackState = 2;
            invalidate();
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //Clear canvas
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        // drawPaint floods the whole canvas with the fill colour, so the tile bitmap drawn next
        // sits on top of the highlight or block colour.
        canvas.drawPaint(paint);
        //Draw back
        canvas.drawBitmap(tileBitmap, tileRect, activity.cellRect, paint);
        //Draw clue number
        if(!clueNumber.equals("")) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(activity.cellSize / activity.cellNumSize);
            paint.setColor(Color.BLACK);
            paint.getTextBounds(clueNumber, 0, clueNumber.length(), numberBounds);
            int spacing = activity.cellSize / 20;
            // The baseline sits at spacing plus the glyph height, so the number's top is about a
            // twentieth of the cell from the edge; with cellSize 100 and a 20-pixel-high number,
            // the baseline is at 25.
            canvas.drawText(clueNumber, numberBounds.left, spacing+numberBounds.height(), paint);
        }
        //Draw character
        if(!letter.equals("")) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(activity.cellSize - 8);
            paint.setColor(Color.BLACK);
            paint.getTextBounds(letter, 0, letter.length(), textBounds);
            // Text bounds are measured from the baseline, so subtracting centerY centres the
            // glyph. With cellSize 100 and bounds from -60 to 0, centerY is -30, the baseline
            // lands at 80 and the glyph spans 20 to 80.
            canvas.drawText(letter, activity.cellSize / 2, (activity.cellSize / 2) - textBounds.centerY(), paint);
        }

        //Draw feedback symbol
        if(feedbackState != 0) {
            Bitmap symbol = activity.tickBitmap;
            if (feedbackState == 2) {
                symbol = activity.wrongBitmap;
            }
            canvas.drawBitmap(symbol, 0, 0, paint);
            // Clearing the state after drawing makes the symbol one-shot: it stays visible only
            // until this cell is next redrawn.
            feedbackState = 0;
        }
    }

    @Override
    public boolean performClick()
    {
        // Returns true whatever the superclass reports, so a tap from the touch listener always
        // counts as handled.
        super.performClick();
        return true;
    }
}
