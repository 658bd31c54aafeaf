/*
 * Runs a cryptic crossword screen. A stored puzzle is read off the UI thread, then one chain
 * builds it: onPuzzleLoaded, buildGrid, applyBlocks, numberCells, restorePuzzle, setupClues and
 * finally onWindowFocusChanged. Each step needs the cell array the step before it filled. The
 * selected word (startRow, startCol, direction, clueLen), the cursor cell (activeRow, activeCol)
 * and the selected list row (selectedItem) are shared by highlighting, typing, reveal/check and
 * word search, and they are written to preferences on pause together with the entered letters.
 * Child screens come back through onActivityResult with request codes 1 to 4. Cloud save, cloud
 * load and word search start a DownloadTask in modes 4, 5 and 6, and their text replies are read
 * by the matching on...Result methods.
 */
package com.jalvadex.crosswords.cryptic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.jalvadex.admanager.AdManager;
import com.jalvadex.admanager.AdMessenger;
import com.jalvadex.admanager.AdUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CrosswordActivity extends Activity implements KeyboardView.OnKeyboardActionListener {		
	/**
	 * Grid of cell views indexed [row][col] from zero. It stays null until buildGrid runs, and
	 * several methods test it for null to tell whether a puzzle has been built yet.
	 */
	private CrosswordCellView[][] cells;	
	public FrameLayout gridFrame;
	public LinearLayout gridLayout;
	private ListView clueList;
	private ScrollView menuView;
	private ClueListAdapter clueAdapter;
	public Bitmap tickBitmap;
	private Bitmap topLeftBitmap;
	private Bitmap rightEdgeBitmap;
	private Bitmap bottomEdgeBitmap;
	private Bitmap bottomRightBitmap;
	public Bitmap wrongBitmap;	
	public Rect cellRect;
	public int selectedColour;
	public int selectedBlockColour;
	/**
	 * Pixel side of one cell. onPuzzleLoaded sets it, doZoom doubles it or restores it, and the
	 * tick images and cellRect are rescaled to match it.
	 */
	public int cellSize = 0;
	/**
	 * Pixel side of the whole grid. It starts as shortSide minus gridPadding, then onPuzzleLoaded
	 * rounds it down to a whole number of cells.
	 */
	public int gridSize = 0;
	private TextView titleView;	
	public PointF touchPoint = new PointF();
	/**
	 * Cursor cell that typed letters go into. -1 means no cell is active, and onRelease ignores
	 * letter keys in that case.
	 */
	public int activeRow = -1;
	public int activeCol = -1;
	/**
	 * Offsets passed to gridLayout.scrollTo. scrollToActiveCell and doZoom change them, and
	 * onWindowFocusChanged resets them.
	 */
	public int scrollY = 0;
	public int scrollX = 0;
	public int minScrollX = 0;	
	/**
	 * Set from the stored option 0, 1 or 2, which maps to 4, 3 or 2.
	 */
	public int cellNumSize = 4;
	/**
	 * Shorter screen dimension in pixels. longSide is the remaining length plus the strip that
	 * gridPadding frees.
	 */
	private int shortSide = 0;	
	private int gridPadding = 0;
	private int longSide = 0;	
	private int orientation = 0;
	private int initialCellSize = 0;
	/**
	 * The selected word: first cell, direction and length. Direction 1 walks across and any other
	 * value walks down. In the clue list, direction 3 marks header and filler rows, which can't be
	 * selected.
	 */
	private int startRow = -1;
	private int startCol = -1;
	private int direction = -1;
	private int clueLen = -1;
	/**
	 * Position of the selected clue in the list. Across and down clue numbers equal list
	 * positions, so updateClueStatus passes a cell's clue number straight to the list.
	 */
	private int selectedItem = -1;
	private int crosswordNum = 111;
	private int gridDimension = 0;
	private int acrossHeaderPos = 0;
	private int downHeaderPos = 0;
	private CrosswordInfo puzzle;
	private FrameLayout rootLayout;
	private float screenWidthDp = 0;
	private boolean adShown = false;
	/**
	 * Set by checkCompletion so that the next highlight or unhighlight clears the whole grid
	 * instead of just the old word.
	 */
	private boolean needsRefresh = false;
	private DatabaseHelper store;
	private TextView subrevealTitle;
	private LinearLayout subrevealLayout;
	private LinearLayout credmenuLayout;
	private String cloudUid = "";
	private String cloudPassword = "";
	/**
	 * Which cloud action to resume once credentials arrive: 0 save, 1 load, -1 none.
	 */
	private int cloudAction = -1;	
	/**
	 * Chooses whether the shared sub-menu reveals answers (true) or checks entries (false).
	 */
	private boolean revealMode = true;
	/**
	 * When true, the next onWindowFocusChanged with a built grid resets scrolling, the panel and
	 * the highlights.
	 */
	private boolean needsLayout = true;
	/**
	 * A word chosen on the word list screen before the grid existed. onWindowFocusChanged inserts
	 * it once cells are built.
	 */
	private String pendingWord = "";
	/**
	 * Stored across restarts. While true, onCreate skips loading because onActivityResult does the
	 * loading.
	 */
	private boolean waitingForResult = false;
	static int crypticPage;
	private SlidingUpPanelLayout slidingLayout;
	private LinearLayout drawer;
	private LinearLayout pleaseWaitLayout;
	private TextView pleaseWaitText;
	private LinearLayout adsView;	
	private AdMessenger adMessenger;
	/**
	 * False until setupClues finishes, so onPause never writes answers for a puzzle that is only
	 * partly built.
	 */
	private boolean puzzleLoaded = false;
	private AdManager bannerAd;
	static String adType = "";
	private final String prefsName = "Settings";
	
	/**
	 * Redraws every non-block cell. Block cells are left alone.
	 */
	private void invalidateCells() {
		for (int r = 0; r < gridDimension; r++) {			
			for (int c = 0; c < gridDimension; c++) {
				if (!cells[r][c].isBlock()) {
					cells[r][c].invalidate();
				}
			}
		}
	}
	
	/**
	 * Returns {short side, long side minus short side} in pixels. For example, 1080x1920 in either
	 * orientation gives {1080, 840}.
	 */
	private int[] getScreenSizes() {
		int sizes[] = new int[2];
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();		
		display.getSize(size);  
		if (size.x < size.y) {
			sizes[0] = size.x;
			sizes[1] = size.y - sizes[0];
		} else {
			sizes[0] = size.y;
			sizes[1] = size.x - sizes[0];
		}
		return sizes;
	}		
	
	/**
	 * A null result leaves the screen as it is. cellSize is the floor of gridSize over the
	 * dimension, and gridSize is then shrunk to a whole number of cells. For example, 1060 px and
	 * 15 cells give cellSize 70 and gridSize 1050. The tick images are scaled only after cellSize
	 * is known. The frame spans the short side across the screen and is gridSize long along the
	 * other axis.
	 */
	public void onPuzzleLoaded(CrosswordInfo crossword) {		
		if (crossword != null) {
			puzzle = crossword;
			gridDimension = puzzle.getSize();			
			cellSize = gridSize / gridDimension;
			gridSize = (cellSize * gridDimension);
			cellRect = new Rect(0, 0, cellSize, cellSize);
			loadTickImages();
			initialCellSize = cellSize;			
			gridFrame = (FrameLayout) findViewById(R.id.fl);
			LinearLayout.LayoutParams flp =
					orientation == Configuration.ORIENTATION_PORTRAIT
							? new LinearLayout.LayoutParams(shortSide, gridSize)
							: new LinearLayout.LayoutParams(gridSize, shortSide);
			gridFrame.setLayoutParams(flp);
			buildGrid();
		}
	}
	
	/**
	 * Only the exact reply "OK" counts as success. Any other text shows the failure message.
	 */
	public void onCloudSaveResult(String result) {
		pleaseWaitLayout.setVisibility(View.GONE);
		String message;
		if (result.equals("OK")) {
			message = "Crossword No. " + crosswordNum + " was saved to the cloud.";
		} else {
			message = "Oops! Something went wrong while trying to save the crossword to the cloud.";
		}
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();		
	}	

    /**
     * Counts the non-block cells that pass checkEntry. The finished dialog appears only when every
     * open cell passes. needsRefresh is set first so that later highlighting clears the marks the
     * check left across the grid.
     */
    private void checkCompletion() {
		needsRefresh = true;
		invalidateCells();
		int totalCells = 0;
		int filledCells = 0;
		for (int r = 0; r < gridDimension; r++) {			
			for (int c = 0; c < gridDimension; c++) {
				if (!cells[r][c].isBlock()) {
					totalCells++;
					if (cells[r][c].checkEntry()) {
						filledCells++;
					}
				}
			}
		}
		if (totalCells == filledCells) {			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    	alertDialogBuilder.setTitle("Crossword Finished");
 			alertDialogBuilder.setMessage("The current puzzle is 100% complete");
 			alertDialogBuilder.setNegativeButton("Close",
 									new DialogInterface.OnClickListener() {
 										public void onClick(DialogInterface dialog, int id) {
 											dialog.dismiss();
 										}
 									});
 			// Closes the menu and opens the crossword selector. Its result returns through request
 			// code 1.
 			alertDialogBuilder.setPositiveButton("Select a Crossword",
 									new DialogInterface.OnClickListener() {
 										public void onClick(DialogInterface dialog, int id) {
 											dialog.dismiss();
 											menuView.setVisibility(View.GONE);
 											showCryptic(null);
 										}
 									});
 			alertDialogBuilder.show();
		}
	}
	
    /**
     * Deletes depth-first and stops at the first child that fails, returning false and leaving the
     * rest in place. On success the directory itself is deleted as well. null, or a path that is
     * neither a file nor a directory, gives false.
     */
    public boolean deleteRecursive(File dir) {
		if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) { 
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else { 
            return false;
        }
    }
	
	/**
	 * Expects "text,length,row:col,answer" with 1-based coordinates. For example, "Clue
	 * (3;4),7,2:5,ABCDEFG" across writes one answer letter and the clue number into each of
	 * cells[1][4] to cells[1][10]. The item is marked filled only if all those cells already hold
	 * a value, so this must run after restorePuzzle.
	 */
	private ListItem parseClue(String clue, int direction, int clueNum) {
		ListItem item = new ListItem();
		String[] clueData = clue.split(",");
		item.setTitle(normalizeEnumeration(clueData[0]));
		boolean filled = true;
		int clueLength = Integer.parseInt(clueData[1]);
		item.setSize(clueLength);
		int row = Integer.parseInt(clueData[2].split(":")[0]) - 1;
		int col = Integer.parseInt(clueData[2].split(":")[1]) - 1;		
		item.setRow(row);
		item.setCol(col);
		item.setDirection(direction);
		if (direction == 1) {								
			for (int i = 0; i < clueLength; i++) {
				cells[row][col + i].setAcrossClue(clueNum);
				cells[row][col + i].setAnswer(Character.toString(clueData[3].charAt(i)));
				if (cells[row][col + i].getVal().length() == 0) {
					filled = false;
				}
			}
		} else {
			for (int i = 0; i < clueLength; i++) {
				cells[row + i][col].setDownClue(clueNum);
				cells[row + i][col].setAnswer(Character.toString(clueData[3].charAt(i)));
				if (cells[row + i][col].getVal().length() == 0) {
					filled = false;
				}
			}
		}
		item.setFilled(filled);
		return item;
	}
	
	/**
	 * Each cell holds a clue number per direction, -1 where it has none. The list is refreshed
	 * only when a clue's filled state actually flipped.
	 */
	private void updateClueStatus(CrosswordCellView cell) {
		boolean changed = false;
    	if ((cell.getAcrossClue() != -1) && checkAcrossComplete(cell.getAcrossClue())) {
			changed = true;		
		}
    	if ((cell.getDownClue() != -1) && checkDownComplete(cell.getDownClue())) {
			changed = true;
		}
		if (changed) {
			refreshClueList();
		}
    }
	
	/**
	 * Focus is cleared, and the selection is posted so that it applies after the list has finished
	 * its current layout pass.
	 */
	private void scrollToItem(final int position) {
        clueList.clearFocus();
        clueList.post(new Runnable() {
            @Override
            public void run() {
            	clueList.setSelection(position);
            }
        });
    }
	
	/**
	 * pendingWord is cleared first so that onWindowFocusChanged can't insert the same word again.
	 * The word is written only when its length equals clueLen, and it is upper-cased to match
	 * typed letters.
	 */
	private void insertWord(String word) {
		pendingWord = "";
		if (word.length() == clueLen) {
			word = word.toUpperCase();
			if (direction == 1) {
				for (int i = 0; i < clueLen; i++) {
					cells[startRow][startCol + i].setVal(Character.toString(word.charAt(i)));
					updateClueStatus(cells[startRow][startCol + i]);
				}
			} else {
				for (int i = 0; i < clueLen; i++) {
					cells[startRow + i][startCol].setVal(Character.toString(word.charAt(i)));
					updateClueStatus(cells[startRow + i][startCol]);
				}				
			}
		} else {
			Toast.makeText(this, "Oops! Something went wrong while trying to insert the selected word.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Walks the across entry from its first column and stops at the first empty cell. It returns
	 * true only when the stored filled flag changed, so callers refresh the list only on a real
	 * change.
	 */
	private boolean checkAcrossComplete(int position) {
		ListItem item = (ListItem) clueList.getItemAtPosition(position);
		int col = item.getCol();
		boolean fullEntry = true;
		while (col < item.getCol() + item.getSize()) {			
			if (cells[item.getRow()][col].getVal().length() == 0) {
				fullEntry = false;
				break;
			}
			col++;
		}
		if (item.isFilled() != fullEntry) {
			item.setFilled(fullEntry);
			return true;
		}
		return false;
	}
	
	/**
	 * Turns semicolons after the first "(" into commas, so "Clue (3;4)" becomes "Clue (3,4)".
	 * Semicolons stand in for commas because parseClue splits each record on commas.
	 */
	private String normalizeEnumeration(String clue) {
		if (clue.contains("(")) {
			String[] parts = clue.split("\\(");
			clue = parts[0] + '(' + parts[1].replaceAll(";", ",");
		}
		return clue;
	}
	
	/**
	 * Same as checkAcrossComplete, but walks down rows in the clue's column.
	 */
	private boolean checkDownComplete(int position) {
		ListItem item = (ListItem) clueList.getItemAtPosition(position);
		int row = item.getRow();
		boolean fullEntry = true;
		while (row < item.getRow() + item.getSize()) {			
			if (cells[row][item.getCol()].getVal().length() == 0) {
				fullEntry = false;
				break;
			}
			row++;
		}
		if (item.isFilled() != fullEntry) {
			item.setFilled(fullEntry);
			return true;
		}
		return false;
	}
	
	/**
	 * Marks the puzzle as not loaded until setupClues finishes. A fresh task is always PENDING, so
	 * the status check always lets it execute.
	 */
	private void loadPuzzle() {
		puzzleLoaded = false;
		PuzzleLoader pl = new PuzzleLoader();
		if ((pl.getStatus() != AsyncTask.Status.RUNNING) && (pl.getStatus() != AsyncTask.Status.FINISHED)) {
			pl.execute(Integer.toString(crosswordNum));		
		}
	}
	
	/**
	 * Reads the crossword from the database in the background, then hands the result to
	 * onPuzzleLoaded on the UI thread.
	 */
	private class PuzzleLoader extends AsyncTask<String, Void, CrosswordInfo> {
		
		@Override
		protected CrosswordInfo doInBackground(String... params) {
			return fetchPuzzle(params);
		}
		
		@Override
		protected void onPostExecute(CrosswordInfo result) {
			deliverPuzzle(result);
		}
		
		private CrosswordInfo fetchPuzzle(String... params) {
			return store.loadCrossword(params[0]);
		}	
		
		private void deliverPuzzle(CrosswordInfo result) {
			onPuzzleLoaded(result);
		}		
	}
	
	/**
	 * Decodes both markers again and scales them to the current cellSize, so they have to be
	 * reloaded after every size change.
	 */
	private void loadTickImages() {
		tickBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.tick);
		wrongBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.wrong);
		tickBitmap = Bitmap.createScaledBitmap(tickBitmap, cellSize, cellSize, false);
		wrongBitmap = Bitmap.createScaledBitmap(wrongBitmap, cellSize, cellSize, false);		
	}
	
	private void markAdShown() {
		adShown = true;
	}
	
	/**
	 * Reads the "Options" file, which is separate from the "Settings" file used for selection
	 * state. rootLayout must already be set, because keep-screen-on is applied to it at the end. A
	 * cellNumSize option outside 0 to 2 leaves the current value unchanged.
	 */
	private void loadSettings() {
		SharedPreferences options = getSharedPreferences("Options", MODE_PRIVATE);
		boolean screenOn = options.getBoolean("screenOn", true);
		selectedColour = options.getInt("selectedColour", 0xFFFFA0A0);
		selectedBlockColour = options.getInt("selectedBlockColour", 0xFFE0E0F0);
		boolean smallGrid = options.getBoolean("smallGrid", false);
		if (smallGrid) {					
			gridPadding = 120;
		} else {
			gridPadding = 0;
		}
		int cns = options.getInt("cellNumSize", 0);
		if (cns == 0) {			
			cellNumSize = 4;
		} else if (cns == 1) {			
			cellNumSize = 3;
		} else if (cns == 2) {			
			cellNumSize = 2;
		}
		rootLayout.setKeepScreenOn(screenOn);
	}
	
	/**
	 * Removes the old rows and builds gridDimension horizontal rows of cell views. Each cell gets
	 * a border bitmap: the top-left one normally, the right-edge one in the last column, the
	 * bottom-edge one in the last row and the bottom-right one in the corner. Building then
	 * continues through applyBlocks.
	 */
	private void buildGrid() {
		try {
			gridLayout.removeAllViews();
			cells = new CrosswordCellView[gridDimension][gridDimension];
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cellSize, cellSize);
			for (int i = 0; i < gridDimension; i++) {
				LinearLayout linlay = new LinearLayout(this);
				linlay.setOrientation(LinearLayout.HORIZONTAL);
				Bitmap template = topLeftBitmap;
				for (int j = 0; j < gridDimension; j++) {				
					if (j == (gridDimension - 1) && i == (gridDimension - 1)) {
						template = bottomRightBitmap;
					} else if (i == (gridDimension - 1)) {
						template = bottomEdgeBitmap;
					} else if (j == (gridDimension - 1)) {
						template = rightEdgeBitmap;
					}
					CrosswordCellView cell = new CrosswordCellView(this, template, i, j, this);				
					cell.setLayoutParams(lp);				
					linlay.addView(cell);
					cells[i][j] = cell;
				}
				gridLayout.addView(linlay);
			}
			applyBlocks();
		} catch (Exception e) {			
		}
	}
	
	/**
	 * Block positions are space-separated 1-based "row:col" pairs. Each pair also blocks its
	 * point-mirrored cell. For example, with 15 cells "1:4" blocks cells[0][3] and cells[14][11].
	 */
	private void applyBlocks() {
		String allBlocks = puzzle.getBlackBlocks();
		String[] blocks = allBlocks.split(" ");
		for (int i = 0; i < blocks.length; i++) {
			int row = Integer.parseInt(blocks[i].split(":")[0]);
			int col = Integer.parseInt(blocks[i].split(":")[1]);			
			// the grid is symmetric, so the mirrored cell is a block as well
			cells[row - 1][col - 1].markBlock();
			cells[gridDimension - row][gridDimension - col].markBlock();
		}
		numberCells();
	}
	
	/**
	 * Numbers the listed cells 1, 2, 3 … in the order the positions appear, then restores saved
	 * letters.
	 */
	private void numberCells() {
		String allBlocks = puzzle.getNumBlocks();
		String[] blocks = allBlocks.split(" ");
		for (int i = 0; i < blocks.length; i++) {
			int row = Integer.parseInt(blocks[i].split(":")[0]);
			int col = Integer.parseInt(blocks[i].split(":")[1]);
			// Numbers start at 1 because the loop index is zero-based.
			cells[row - 1][col - 1].setNum(Integer.toString(i + 1));
		}
		restorePuzzle();		
	}
	
	/**
	 * Builds the adapter, restores the selected row and header rows, and wires up clicks. It then
	 * marks the puzzle as loaded and calls onWindowFocusChanged directly to force the layout
	 * reset.
	 */
	private void setupClues() {
		ArrayList<ListItem> clues = buildClueList();
		clueAdapter = new ClueListAdapter(this, clues);
		clueAdapter.setSelectedPosition(selectedItem);
		clueAdapter.setTitleRow(0, acrossHeaderPos);
		clueAdapter.setTitleRow(1, downHeaderPos);
		clueList.setAdapter(clueAdapter);
		clueList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				ListItem item = (ListItem) clueList.getItemAtPosition(position);
				if (item.getDirection() != 3) {
					selectedItem = position;
					clueAdapter.setSelectedPosition(position);
					refreshClueList();
					scrollToItem(position);
					unhighlightWord();
					activeRow = item.getRow();
					activeCol = item.getCol();
					startRow = activeRow;
					startCol = activeCol;
					direction = item.getDirection();
					clueLen = item.getSize();
					highlightWord();
					showCluePanel(true);
				}
			}
		});
		puzzleLoaded = true;
		needsLayout = true;
		onWindowFocusChanged(true);
	}
	
	/**
	 * Clue strings are separated by "-;-". Position 0 is the Across header. The extra increment
	 * after the across loop makes the Down header's position equal to downHeaderPos, so every down
	 * clue number equals its list position. For example, 3 across clues take positions 1 to 3, the
	 * Down header sits at 4, and the first down clue is number and position 5.
	 */
	private ArrayList<ListItem> buildClueList() {
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		String[] aClues = puzzle.getAcrossClues().split("-;-");
		String[] dClues = puzzle.getDownClues().split("-;-");				
		int clueNum = 1;
		ListItem item0 = new ListItem();
		item0.setTitle("Across");			
		item0.setDirection(3);
		items.add(item0);
		acrossHeaderPos = 0;
		for (String s : aClues) {
			ListItem item = parseClue(s, 1, clueNum);				
			items.add(item);
			clueNum++;
		}
		clueNum++;
		ListItem item1 = new ListItem();
		item1.setTitle("Down");			
		item1.setDirection(3);
		items.add(item1);
		downHeaderPos = clueNum - 1;
		for (String s : dClues) {
			ListItem item = parseClue(s, 2, clueNum);				
			items.add(item);
			clueNum++;
		}
		// Ten blank rows, marked direction 3, are appended after the last down clue so they can't
		// be selected.
		for (int j = 0; j < 10; j++) {
			ListItem filler = new ListItem();	            
			filler.setDirection(3);	            
			items.add(filler);
		}		
		return items;
	}
	
	/**
	 * Saved answers are space-separated zero-based "row:col:letter" triples, the same format
	 * onPause and cloudSave write. A null string leaves the cells empty. Cloud load calls this
	 * again, which also rebuilds the clue list.
	 */
	private void restorePuzzle() {
		if (puzzle.getAnswers() != null) {
			String[] answers = puzzle.getAnswers().split(" ");
			for (String answer : answers) {
				String[] data = answer.split(":");
				int i = Integer.parseInt(data[0]);
				int j = Integer.parseInt(data[1]);
				cells[i][j].setVal(data[2]);				
			}
		}
		setupClues();
	}
	
	/**
	 * Rebinds only the rows on screen by handing each existing child view back to the adapter's
	 * getView. Rows off screen pick up changes when they scroll into view.
	 */
	private void refreshClueList() {		
		int first = clueList.getFirstVisiblePosition();
		int last = clueList.getLastVisiblePosition();		
		for (int k = first; k <= last; k++) {
			View view = clueList.getChildAt(k - first);
			clueList.getAdapter().getView(k, view, clueList);
		}
	}
	
	/**
	 * Compares the cursor cell's on-screen box with the grid frame and shifts the scroll offsets
	 * just enough to bring it into view. For example, a cell bottom at 1300 with a 1050 px frame
	 * and no title bar adds 250 to scrollY. This local needsRefresh shadows the field, so the
	 * field is not cleared here.
	 */
	private void scrollToActiveCell() {
		try {
			if (activeRow != -1) {				
				cells[activeRow][activeCol].highlightNormal();
				int[] location = new int[2];
				cells[activeRow][activeCol].getLocationOnScreen(location);
				boolean needsRefresh = false;
				int left = location[0];
				int top = location[1];
				int right = left + cellSize;
				int bottom = top + cellSize;
				int statusBar = 0;
				if ((orientation == Configuration.ORIENTATION_PORTRAIT) && (titleView.getVisibility() == View.VISIBLE)) {
		            statusBar = ((View) titleView.getParent()).getHeight();
		        }
				// The viewport height is replaced in both branches below. It ends up as the frame
				// height, less the drawer height when the open panel would otherwise overlap the
				// grid.
				int vpHeight = orientation == Configuration.ORIENTATION_PORTRAIT ? shortSide + longSide : shortSide;
				int cBottom = bottom - statusBar;
				if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
					int dHeight = drawer.getHeight();
					if (vpHeight - dHeight < gridFrame.getHeight()) {
						vpHeight = gridFrame.getHeight() - dHeight;
					} else {
						vpHeight = gridFrame.getHeight();
					}
				} else {
					vpHeight = gridFrame.getHeight();
				}
				// In portrait, the grid may be narrower than the frame. Half the spare width is
				// the left margin that shouldn't trigger a scroll.
				int excessWidth = orientation == Configuration.ORIENTATION_PORTRAIT 
						? gridFrame.getWidth() - gridLayout.getWidth() : 0;
				if (excessWidth < 0) {
					excessWidth = 0;
				}
				if (left < gridFrame.getLeft() + excessWidth / 2) {
					scrollX += left - excessWidth / 2;					
					needsRefresh = true;
				}
				if (right > gridFrame.getWidth()) {
					scrollX += right - gridFrame.getWidth();					
					needsRefresh = true;
				}				
				if (top < gridFrame.getTop()) {
					scrollY += top - statusBar;					
					needsRefresh = true;
				}
				if (cBottom > vpHeight) {
					scrollY += cBottom - vpHeight;					
					needsRefresh = true;
				}
				if (needsRefresh) {					
					gridLayout.scrollTo(scrollX, scrollY);
				}				
			}
		} catch (Exception e) {			
		}
	}
	
	/**
	 * If the whole grid has to be cleared, that happens before the selected word is painted.
	 * Letter cells in the word are marked from start for clueLen cells, across when direction is 1
	 * and down otherwise.
	 */
	private void highlightWord() {
		try {
			if (needsRefresh) {
				needsRefresh = false;
				clearAllHighlights();
			}
			if (direction == 1) {
				for (int i = 0; i < clueLen; i++) {
					cells[startRow][startCol + i].highlightSelected();			
				}
			} else {
				for (int i = 0; i < clueLen; i++) {
					cells[startRow + i][startCol].highlightSelected();			
				}
			}
		} catch (Exception e) {			
		}
	}
	
	/**
	 * Clears only the previous word when no full clear is pending. With startRow at -1 there is no
	 * word to clear.
	 */
	private void unhighlightWord() {
		try {
			if (needsRefresh) {
				needsRefresh = false;
				clearAllHighlights();
			} else if (startRow != -1) {
				if (direction == 1) {					
					for (int i = 0; i < clueLen; i++) {
						cells[startRow][startCol + i].clearHighlight();					
					}
				} else {					
					for (int i = 0; i < clueLen; i++) {
						cells[startRow + i][startCol].clearHighlight();					
					}
				}
			}
		} catch (Exception e) {			
		}
	}
	
	private void clearAllHighlights() {
		try {			
			for (int i = 0; i < gridDimension; i++) {
				for (int j = 0; j < gridDimension; j++) {
					if (!cells[i][j].isBlock()) {
						cells[i][j].clearHighlight();
					}
				}
			}
		} catch(Exception e) {			
		}
	}
	
    /**
     * Switches the highlighted word to the clue at this list position. Unlike a list click, it
     * leaves activeRow and activeCol where they are.
     */
    public void selectClue(int position) {
		unhighlightWord();		
		selectedItem = position;
		clueAdapter.setSelectedPosition(position);
		refreshClueList();
		scrollToItem(position);		
		ListItem item = (ListItem) clueList.getItemAtPosition(position);
		startRow = item.getRow();
		startCol = item.getCol();
		direction = item.getDirection();
		clueLen = item.getSize();
		highlightWord();		
    }	
	
	/**
	 * "KO" means nothing is stored for this puzzle. "OK" followed by text carries saved answers in
	 * the restorePuzzle format, which replace the puzzle's answers before the grid is refilled.
	 */
	public void onCloudLoadResult(String result) {
		pleaseWaitLayout.setVisibility(View.GONE);
		String message;
		if (result.equals("KO")) {
			message = "No saved data for crossword No. " + crosswordNum + " was found on the cloud.";
		} else if (result.startsWith("OK")) {
			puzzle.setAnswers(result.substring(2));
			restorePuzzle();
			message = "Crossword No. " + crosswordNum + " was loaded from the cloud.";			
		} else {
			message = "Oops! Something went wrong while trying to load the crossword from the cloud.";
		}
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Expands the clue panel only when it is collapsed, hiding the banner in portrait. The cursor
	 * cell can then be scrolled back into view above it.
	 */
	public void showCluePanel(boolean scrollToActive) {
		if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				adsView.setVisibility(View.GONE);
			}
			slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
		}
		if (scrollToActive) {
			scrollToActiveCell();
		}		
	}
	
	/**
	 * A bare "OK" means no matches. Otherwise the text after "OK" goes through
	 * AesDecryptor.decrypt, and a non-null result opens the word list screen with request code 3.
	 * No toast is shown when that screen opens.
	 */
	public void onFindWordResult(String result) {
		pleaseWaitLayout.setVisibility(View.GONE);
		String message = "";
		boolean isOK = false;
		if (result.startsWith("OK")) {
			if (result.equals("OK")) {
				message = "No matching words were found.";
			} else {
				String wordList = AesDecryptor.decrypt(result.substring(2), 0);
				if (wordList != null) {
					isOK = true;
					waitingForResult = true;
					Intent listIntent = new Intent(this, ListActivity.class);			
					listIntent.putExtra("words", wordList);
					startActivityForResult(listIntent, 3);
				} else {
					message = "Oops! Something went wrong while trying to find matching words.";
				}
			}
		} else {
			message = "Oops! Something went wrong while trying to find matching words.";
		}
		if (!isOK) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
    }
	
	/**
	 * On confirmation, every letter cell is emptied and every real clue row is marked unfilled,
	 * then the visible rows are refreshed.
	 */
	public void clearCrossword(View view) {
		AlertDialog.Builder alertB = new AlertDialog.Builder(this);
		AlertDialog ad = alertB.create();
		ad.setTitle("Are you sure?");
		ad.setMessage("Are you sure that you want to clear the crossword?");
		ad.setIcon(R.drawable.quest);
		ad.setCancelable(false);
		ad.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (int r = 0; r < gridDimension; r++) {
							for (int c = 0; c < gridDimension; c++) {
								if (!cells[r][c].isBlock()) {
									cells[r][c].setVal("");
								}
							}
						}
						for (int position = 0; position < clueList.getCount(); position++) {
							ListItem item = (ListItem) clueList.getItemAtPosition(position);
							if (item.getDirection() != 3) {
								item.setFilled(false);								
							}
						}
						refreshClueList();
						menuView.setVisibility(View.GONE);
					}
				});
		ad.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
		        new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        
		    }
		});		
		ad.show();
	}
	
	public void closeCredmenu(View view) {
		credmenuLayout.setVisibility(View.GONE);
	}
	
	public void closeSubreveal(View view) {
		subrevealLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Without a stored user id, the credential menu opens and action 1 is remembered so that
	 * onActivityResult can resume the load. Otherwise the encoded id, password and puzzle number
	 * go in one request in mode 5.
	 */
	public void cloudLoad(View view) {
		menuView.setVisibility(View.GONE);
		if (cloudUid.length() == 0) {
			cloudAction = 1;
			credmenuLayout.setVisibility(View.VISIBLE);
		} else {
			cloudAction = -1;
			if (AdUtils.isOnline(this)) {
				pleaseWaitText.setText("Loading crossword " + crosswordNum + " from cloud\nPlease Wait...");			
				pleaseWaitLayout.setVisibility(View.VISIBLE);
				try {
					String uid = URLEncoder.encode(cloudUid, "ISO-8859-1");
					String pwd = URLEncoder.encode(cloudPassword, "ISO-8859-1");					
					DownloadTask dt = new DownloadTask(this, 5);
					if ((dt.getStatus() != AsyncTask.Status.RUNNING) && (dt.getStatus() != AsyncTask.Status.FINISHED)) {
						dt.execute("http://crosswords.example/xwords/loadAppData.php?user_name=" + uid + "&user_pwd=" + pwd + "&cw_id=" + crosswordNum);	        							
					}				
				} catch (Exception e) {					
				}
			} else {
				Toast.makeText(this, "An active Internet connection is required to load from the cloud.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Passes the package name, with any ".debug" suffix removed, as the store id to
	 * AdUtils.showRate.
	 */
	public void showRate(View view) {
		String ai = "Google";
		if (ai.equals("SlideME")) {
			ai = "YOUR_SLIDEME_APP_ID";
		} else if (ai.equals("Google")) {
			ai = getPackageName().replace(".debug", "");
		}
		AdUtils.showRate(this, ai, "Google");
	}
	
	public void showAdFree(View view) {
		String url = "market://details?id=com.jalvadex.crosswords.cryptic.adfree";
		AdUtils.showAdFree(this, url);	
	}
	
	/**
	 * Without a user id, the credential menu opens and action 0 is remembered. Otherwise the
	 * entered letters are sent in the same "row:col:letter " form onPause stores, in mode 4. It
	 * returns early after starting the request, so only an empty grid or a missing connection
	 * shows a toast here.
	 */
	public void cloudSave(View view) {
		menuView.setVisibility(View.GONE);
		if (cloudUid.length() == 0) {
			cloudAction = 0;
			credmenuLayout.setVisibility(View.VISIBLE);
		} else {
			cloudAction = -1;
			String message;
			if (AdUtils.isOnline(this)) {
				StringBuilder sb = new StringBuilder();
				for (int r = 0; r < gridDimension; r++) {
					for (int c = 0; c < gridDimension; c++) {					
						if (!cells[r][c].isBlock()) {
							String v = cells[r][c].getVal();
							if (v.length() != 0) {
								sb.append(cells[r][c].getRow());
								sb.append(":");
								sb.append(cells[r][c].getCol());
								sb.append(":");
								sb.append(v);
								sb.append(" ");
							}
						}
					}
				}
				String data = sb.toString();
				if (data.length() > 0) {
					pleaseWaitText.setText("Saving crossword " + crosswordNum + " to cloud\nPlease Wait...");			
					pleaseWaitLayout.setVisibility(View.VISIBLE);
					try {
						String uid = URLEncoder.encode(cloudUid, "ISO-8859-1");
						String pwd = URLEncoder.encode(cloudPassword, "ISO-8859-1");
						data = URLEncoder.encode(data, "ISO-8859-1");
						DownloadTask dt = new DownloadTask(this, 4);
						if ((dt.getStatus() != AsyncTask.Status.RUNNING) && (dt.getStatus() != AsyncTask.Status.FINISHED)) {
							dt.execute("http://crosswords.example/xwords/saveAppData.php?user_name=" + uid + "&user_pwd=" + pwd + "&cw_id=" + crosswordNum + "&cw_data=" + data);	        							
						}				
					} catch (Exception e) {					
					}
					return;
				} else {
					message = "There is nothing to save.";
				}
			} else {
				message = "An active Internet connection is required to save to the cloud.";
			}
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
    
	/**
	 * Toggles between the original cell size and double it, then resizes every cell and the grid
	 * layout. The new horizontal offset is half the spare frame width, kept only when it is
	 * negative. For example, a 1080 px frame with 15 cells of 140 px gives (1080-2100)/2 = -510,
	 * while 70 px cells give 15, which becomes 0.
	 */
	public void doZoom(View view) {
		try {
			if (cellSize == initialCellSize) {
				cellSize = cellSize * 2;
			} else {
				cellSize = initialCellSize;
			}
			scrollY = 0;
			scrollX = (gridFrame.getWidth() - (cellSize * gridDimension)) / 2;			
			if (scrollX > 0) { 
				scrollX = 0;
			}
			FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams((cellSize * gridDimension), (cellSize * gridDimension));
	    	flp2.gravity = Gravity.CENTER_HORIZONTAL;
	    	gridLayout.setLayoutParams(flp2);
			for (int r = 0; r < gridDimension; r++) {
				for (int c = 0; c < gridDimension; c++) {
					cells[r][c].setCellSize(cellSize);				
				}
			}
			gridLayout.scrollTo(scrollX, scrollY);
			cellRect = new Rect(0, 0, cellSize, cellSize);
			loadTickImages();
		} catch (Exception e) {			
		}
	}
	
	/**
	 * Builds a pattern from the selected word with "_" for each empty cell, lower-cases it and
	 * sends it in mode 6. A word with no gaps is reported as already complete, with no request
	 * sent.
	 */
	public void findWord(View view) {
		menuView.setVisibility(View.GONE);
		String message;
		if (startRow != -1) {
			if (AdUtils.isOnline(this)) {
				StringBuilder sb = new StringBuilder();				
				if (direction == 1) {
					for (int i = 0; i < clueLen; i++) {
						String v = cells[startRow][startCol + i].getVal();
						if (v.equals("")) {
							v = "_";
						}
						sb.append(v);
					}
				} else {
					for (int i = 0; i < clueLen; i++) {
						String v = cells[startRow + i][startCol].getVal();
						if (v.equals("")) {
							v = "_";
						}
						sb.append(v);
					}
				}
				String pattern = sb.toString();
				if (pattern.indexOf("_") != -1) {
					pleaseWaitText.setText("Finding matching words\nPlease Wait...");			
					pleaseWaitLayout.setVisibility(View.VISIBLE);
					String word = pattern.toLowerCase();
					try {
						word = URLEncoder.encode(word, "ISO-8859-1");
					} catch (Exception e) {						
					}
					DownloadTask dt = new DownloadTask(this, 6);
					if ((dt.getStatus() != AsyncTask.Status.RUNNING) && (dt.getStatus() != AsyncTask.Status.FINISHED)) {
						dt.execute("http://crosswords.example/solver/getWordList.php?word=" + word);
					}
					return;
				} else {
					message = "You have already completed that clue.";
				}
			} else {
				message = "An active Internet connection is required to find matching words.";
			}
		} else {
			message = "No clue is currently selected.";
		}
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();		
	}
	
	/**
	 * Deletes the app cache directory. Any exception is reported as false.
	 */
	public boolean clearCache() {
		try {
			File newDir = getCacheDir();
			return deleteRecursive(newDir);
		} catch (Exception e) {
			return false;			
		}
	}
	
	public void moreApps(View view) {
    	needsLayout = true;
    	Intent intent = new Intent(this, MoreAppsActivity.class);
        startActivity(intent);
        menuView.setVisibility(View.GONE);
	}
	
	/**
	 * Request codes: 1 crossword selector, 2 credentials, 3 word list, 4 options. Paths that fall
	 * through to the final loadPuzzle are: a newly chosen crossword; any result arriving while no
	 * grid exists; and an options change to grid padding.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		waitingForResult = false;
		needsLayout = true;
		if (requestCode == 1) {
			//Select
        	if (resultCode == RESULT_OK) {
        		// Picking the same crossword keeps the current grid. A new one resets the whole
        		// selection, so no stale coordinates reach the new grid.
        		int newCWNum = Integer.parseInt(data.getStringExtra("loadCW"));
        		if (crosswordNum == newCWNum) {
        			return;
        		}
        		crosswordNum = newCWNum;
				titleView.setText("Crossword No. " + crosswordNum);
				activeRow = -1;
				activeCol = -1;
				startRow = -1;
				startCol = -1;
				direction = -1;
				clueLen = -1;
				selectedItem = -1;
        	} else {
        		if (cells != null) {
        			return;
        		}
        	}
		} else if (requestCode == 2) {
			//Cloud
        	if (resultCode == RESULT_OK) {
        		if (cells == null) {
        			loadPuzzle();
        		}
        		// The grid is loaded first if it was never built. The stored action, 0 or anything
        		// else, then resumes the save or the load with the new credentials.
        		cloudUid = data.getStringExtra("cloudUID");
        		cloudPassword = data.getStringExtra("cloudPWD");
        		if (cloudAction == 0) {
        			cloudSave(null);
        		} else {
        			cloudLoad(null);
        		}
        		return;
        	} else {       		
        		if (cells == null) {
        			loadPuzzle();
        		}
        		cloudAction = -1;
        		return;
        	}
		} else if (requestCode == 3) {
			//FindWord
        	if (resultCode == RESULT_OK) {
        		String word = data.getStringExtra("word");
        		if (cells != null) {
        			insertWord(word);
        			return;
        		} else {
        			// With no grid yet, the word is parked and loadPuzzle below rebuilds the grid.
        			// onWindowFocusChanged then inserts it.
        			pendingWord = word;
        		}
        	} else {
        		return;
        	}
		} else if (requestCode == 4) {
        	if (resultCode == RESULT_OK) {
        		if (cells != null) {
        			int oldPadding = gridPadding;
        			int oldNumSize = cellNumSize;
        			loadSettings();
					if (oldPadding != gridPadding) {
						// A padding change needs a new grid size, so the puzzle is reloaded. A
						// change to number size alone only rebuilds the cells.
						gridSize = shortSide - gridPadding;
					} else {
						if (oldNumSize != cellNumSize) {
							buildGrid();
						}
						return;
					}
        		}
        	} else {
        		if (cells != null) {
        			return;
        		}
        	}
 		} else {
 			return;
 		}
		loadPuzzle();
	}
	
	/**
	 * Each press closes the top-most layer in turn: the credential menu, the reveal/check
	 * sub-menu, the main menu, then the clue panel. Only when none is open does it ask to exit.
	 * When the panel collapses, the banner is shown again in portrait, or in landscape when the
	 * screen is at least 320 dp wide.
	 */
	@Override
	public void onBackPressed() {
		if (credmenuLayout.getVisibility() == View.VISIBLE) {
			credmenuLayout.setVisibility(View.GONE);
			return;
		}
		if (subrevealLayout.getVisibility() == View.VISIBLE) {
			subrevealLayout.setVisibility(View.GONE);
			return;
		}		
		if (menuView.getVisibility() == View.VISIBLE) {
			menuView.setVisibility(View.GONE);
			return;
		}
		if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (!adShown) {
					markAdShown();
					if (adShown) {
						adsView.setVisibility(View.VISIBLE);
					}
				} else {
					adsView.setVisibility(View.VISIBLE);
				}
			} else if (screenWidthDp >= 320) {
				if (!adShown) {
					markAdShown();
					if (adShown) {
						adsView.setVisibility(View.VISIBLE);
					}
				} else {
					adsView.setVisibility(View.VISIBLE);
				}
			}
			return;
		}	
		AlertDialog.Builder alertB = new AlertDialog.Builder(this);
		alertB.setTitle("Exit Cryptic Crosswords");
		alertB.setMessage("Are you sure that you want to exit Cryptic Crosswords?");
		alertB.setIcon(R.drawable.quest);
		alertB.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
              finish();
            }
          });
		alertB.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          });		
		alertB.show();
	}
	
	/**
	 * The preference reads restore the selection before any grid exists. rootLayout is found
	 * before loadSettings, which uses it. gridSize depends on the padding loaded there. Loading is
	 * skipped when a child screen was open, because its result will trigger the load.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crossword);
        store = DatabaseHelper.getInstance(this);
		String additionalParam = getPackageName().replace(".debug", "") + ".Google";
		adMessenger = new AdMessenger(this, additionalParam, "CrypticCrosswordsMessageHandler", 6);		
		topLeftBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lefttop);
		rightEdgeBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lefttopright);
		bottomEdgeBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lefttopbott);
		bottomRightBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.all);		
		SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
		activeRow = settings.getInt("activeRow", -1);
		activeCol = settings.getInt("activeCol", -1);
		startRow = settings.getInt("startRow", -1);
		startCol = settings.getInt("startCol", -1);
		direction = settings.getInt("direction", -1);
		clueLen = settings.getInt("clueLen", -1);
		selectedItem = settings.getInt("selectedItem", -1);
		crosswordNum = settings.getInt("crosswordNum", 111);
		crypticPage = settings.getInt("crypticPage", 0);
		cloudUid = settings.getString("cloudUID", "");
		cloudPassword = settings.getString("cloudPWD", "");
		waitingForResult = settings.getBoolean("waitingForResult", false);
 		rootLayout = (FrameLayout) findViewById(R.id.flmain);		
 		loadSettings();
        int[] sizes = getScreenSizes();
		shortSide = sizes[0];				
		gridSize = shortSide - gridPadding;
		// longSide gets back the strip that padding takes from the short side. For example,
		// 1080x1920 with padding 120 gives gridSize 960 and longSide 840 + 120 = 960.
		int strip = shortSide - gridSize;
		longSide = sizes[1] + strip;		
		adType = rootLayout.getTag().toString();		
		menuView = (ScrollView) findViewById(R.id.cwmenu);
		subrevealLayout = (LinearLayout) findViewById(R.id.subreveal);
		credmenuLayout = (LinearLayout) findViewById(R.id.credmenu);
		 pleaseWaitLayout = (LinearLayout) findViewById(R.id.pleasewaitcloud);
		 pleaseWaitText = (TextView) findViewById(R.id.pwtextcloud);
        titleView = (TextView) findViewById(R.id.title);		
      	subrevealTitle = (TextView) findViewById(R.id.subrevealtitle);		 
		gridLayout = (LinearLayout) findViewById(R.id.grid);		
		clueList = (ListView) findViewById(R.id.clues);
		adsView = (LinearLayout) findViewById(R.id.adsview);
 		// Ad config
         bannerAd = new AdManager(
         		this, 
         		adsView, 
         		"banner", 
         		true, 
         		true, 
         		false, 
         		"Google", 
         		getString(R.string.adid), 
         		getString(R.string.mopubbanner), 
         		0, 
         		false,
         		"market://details?id=com.jalvadex.crosswords.cryptic.adfree");
         bannerAd.load();
 		orientation = getResources().getConfiguration().orientation;
 		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
 			if (adType.equals("banner")) {
 				titleView.setVisibility(View.GONE);
 			} else {
	 			titleView.setText("Crossword No. " + crosswordNum);
 			}
 	        markAdShown();
 		} else {
 			titleView.setText("Crossword No. " + crosswordNum);
 	        DisplayMetrics dm = getResources().getDisplayMetrics();
 	        int screenWidthPixels = longSide;
 	        int screenWidthDpi = dm.densityDpi;
 	        // Converts the long side to dp with density / 160. For example, 840 px at 420 dpi
 	        // gives 320 dp, which keeps the banner visible.
 	        screenWidthDp = screenWidthPixels / ((float) screenWidthDpi / 160);
 	       if (screenWidthDp >= 320) {
 	    	  markAdShown();
 	        } else {
 	        	adsView.setVisibility(View.GONE);
 	        }
 		}		
		if (!waitingForResult) {
			loadPuzzle();
		}
		KeyboardView keyboardView = (KeyboardView) findViewById(R.id.keyboardView);
        Keyboard keyboard = new Keyboard(this, R.layout.keyboard);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);
        keyboardView.setOnKeyboardActionListener(this);
        drawer = (LinearLayout) findViewById(R.id.drawer);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingLayout.setTouchEnabled(false);
    }
	
	@Override
	public void onDestroy() {
		bannerAd.destroy();		
		super.onDestroy();
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
	}

	@Override
	public void onPress(int primaryCode) {
	}

	/**
	 * Key -3 toggles zoom and -8 toggles the menu, and both work with no cell active. Delete
	 * empties the cell and steps back, stopping at the word's first cell. Any other code is
	 * written as a character and steps forward, stopping at the last cell. For example, with start
	 * col 4 and length 5 the cursor stays at col 8. The cursor is then scrolled into view.
	 */
	@Override
	public void onRelease(int primaryCode) {
		try {
			if (primaryCode == -3) {
				doZoom(null);
				return;
			}		
			if (primaryCode == -8) {
				showMenu(null);
				return;
			}		
			if (activeRow == -1) {
				return;
			}		
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				cells[activeRow][activeCol].setVal("");
				updateClueStatus(cells[activeRow][activeCol]);
				highlightWord();
				if (direction == 1) {
					if (activeCol != startCol) {
						activeCol--;					
					}
				} else {
					if (activeRow != startRow) {
						activeRow--;					
					}
				}				
			} else {
				cells[activeRow][activeCol].setVal(Character.toString((char) primaryCode));
				updateClueStatus(cells[activeRow][activeCol]);
				highlightWord();
				if (direction == 1) {
					if (activeCol != startCol + clueLen - 1) {
						activeCol++;					
					}
				} else {
					if (activeRow != startRow + clueLen - 1) {
						activeRow++;					
					}
				}			
			}
			scrollToActiveCell();
		} catch (Exception e) {			
		}
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}	

	@Override
	public void swipeUp() {
	}

	/**
	 * The hardware menu key toggles the menu and is still passed on to the default handler.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {        
        if (keyCode == KeyEvent.KEYCODE_MENU) {
        	showMenu(null);
        }
        return super.onKeyDown(keyCode, event);
    }
	
    /**
     * Opens the menu only when it and both overlays are hidden. Otherwise any open menu is hidden.
     */
    public void showMenu(View view) {
	    menuView.setVisibility(((menuView.getVisibility() == View.GONE) && (subrevealLayout.getVisibility() == View.GONE) && (credmenuLayout.getVisibility() == View.GONE)) ? View.VISIBLE : View.GONE);					
	}
	
	/**
	 * Opens the credential screen in mode "s". The result arrives under request code 2.
	 */
	public void showSet(View view) {
		waitingForResult = true;
		Intent credIntent = new Intent(this, CredActivity.class);
		credIntent.putExtra("type", "s");
		startActivityForResult(credIntent, 2);
		credmenuLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Same as showSet, but opens the credential screen in mode "c".
	 */
	public void showCreate(View view) {
		waitingForResult = true;
		Intent credIntent = new Intent(this, CredActivity.class);
		credIntent.putExtra("type", "c");
		startActivityForResult(credIntent, 2);
		credmenuLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Selection, puzzle number and credentials are committed first, so they persist even if saving
	 * the grid fails. The letters are then serialised in the restorePuzzle format. Percentages are
	 * truncated integers, so 37 filled cells out of 100, with 30 correct, give "37" and "30". An
	 * empty grid is saved as null answers.
	 */
	@Override
	public void onPause() {
		bannerAd.pause();
		adMessenger.stop();
    	SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("activeRow", activeRow);
    	editor.putInt("activeCol", activeCol);
    	editor.putInt("startRow", startRow);
    	editor.putInt("startCol", startCol);
    	editor.putInt("direction", direction);
    	editor.putInt("clueLen", clueLen);
    	editor.putInt("selectedItem", selectedItem);
    	editor.putInt("crosswordNum", crosswordNum);
    	editor.putInt("crypticPage", crypticPage);
    	editor.putString("cloudUID", cloudUid);
    	editor.putString("cloudPWD", cloudPassword);
    	editor.putBoolean("waitingForResult", waitingForResult);
    	editor.commit();    		
		StringBuilder sb = new StringBuilder();
		int totalCells = 0;
		int filledCells = 0;
		int correctCells = 0;
		try {			
			for (int r = 0; r < gridDimension; r++) {			
				for (int c = 0; c < gridDimension; c++) {
					if (!cells[r][c].isBlock()) {
						totalCells++;
						String v = cells[r][c].getVal();
						if (v.length() != 0) {
							filledCells++;
							sb.append(cells[r][c].getRow());
							sb.append(":");
							sb.append(cells[r][c].getCol());
							sb.append(":");
							sb.append(v);
							sb.append(" ");
							if (cells[r][c].isCorrect()) {
								correctCells++;
							}
						}
					}
				}
			}			
			String answers = sb.toString();
			if (answers.length() == 0) {
				answers = null;
			}
			if (puzzleLoaded) {
				puzzle.setAnswers(answers);
				if (!store.saveAnswers(
						answers, 
						Integer.toString((int) (((float) filledCells / totalCells) * 100f)), 
						Integer.toString((int) (((float) correctCells / totalCells) * 100f)), 
						Integer.toString(crosswordNum))) {
					Toast.makeText(this, "Oops! Something went wrong while trying to save the crossword.", Toast.LENGTH_LONG).show();			
				}
			}
			// Runs after saving, on every pause that gets this far.
			clearCache();
		} catch (Exception e) {			
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		bannerAd.resume();
		
	}
	
	/**
	 * Runs once per needsLayout, and only when a grid exists. It collapses the panel, resets
	 * scrolling, scrolls the list to the selected clue, and highlights the word and cursor. Any
	 * parked word is inserted last so its letters land on the rebuilt grid.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (needsLayout) {
			if (cells != null) {
				needsLayout = false;
				scrollX = 0;
				scrollY = 0;
				slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (adShown) {
						adsView.setVisibility(View.VISIBLE);
					}
				}			
				gridLayout.scrollTo(0, 0);				
				scrollToItem(selectedItem);
				highlightWord();
				if (activeRow != -1) {
				    cells[activeRow][activeCol].highlightNormal();
				}
				if (!pendingWord.isEmpty()) {
					insertWord(pendingWord);
				}
			}
		}
	}
	
	/**
	 * Both menu entries open the same sub-menu. revealMode decides whether its buttons check or
	 * reveal.
	 */
	public void selectCheck(View view) {
		revealMode = false;
		subrevealTitle.setText("Check Answers");
		menuView.setVisibility(View.GONE);
		subrevealLayout.setVisibility(View.VISIBLE);
	}

	public void selectReveal(View view) {
		revealMode = true;
		subrevealTitle.setText("Reveal");
		menuView.setVisibility(View.GONE);
		subrevealLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Reveal mode copies every answer into its cell and marks all real clue rows filled. Check
	 * mode runs the full completion check instead.
	 */
	public void revealCrossword(View view) {
		if (revealMode) {
			for (int r = 0; r < gridDimension; r++) {
				for (int c = 0; c < gridDimension; c++) {
					if (!cells[r][c].isBlock()) {
						cells[r][c].setVal(cells[r][c].getAnswer());
					}
				}
			}			
			for (int position = 0; position < clueList.getCount(); position++) {
				ListItem item = (ListItem) clueList.getItemAtPosition(position);
				if (item.getDirection() != 3) {
					item.setFilled(true);								
				}
			}
			refreshClueList();
		} else {
			checkCompletion();
		}
		subrevealLayout.setVisibility(View.GONE);
	}

	/**
	 * For the selected word, reveal mode writes each answer and updates clue status. Check mode
	 * redraws the grid, then runs checkEntry on each cell of the word.
	 */
	public void revealClue(View view) {
		if (startRow != -1) {
			if (direction == 1) {
				if (revealMode) {
					for (int i = 0; i < clueLen; i++) {
						cells[startRow][startCol + i].setVal(cells[startRow][startCol + i].getAnswer());
						updateClueStatus(cells[startRow][startCol + i]);
					}
				} else {
					invalidateCells();
					for (int i = 0; i < clueLen; i++) {
						cells[startRow][startCol + i].checkEntry();
					}
				}
			} else {
				if (revealMode) {
					for (int i = 0; i < clueLen; i++) {
						cells[startRow + i][startCol].setVal(cells[startRow + i][startCol].getAnswer());
						updateClueStatus(cells[startRow + i][startCol]);
					}
				} else {
					invalidateCells();
					for (int i = 0; i < clueLen; i++) {
						cells[startRow + i][startCol].checkEntry();
					}
				}
			}
		} else {
			Toast.makeText(this, "No clue is currently selected.", Toast.LENGTH_LONG).show();					
		}
		subrevealLayout.setVisibility(View.GONE);
	}

	/**
	 * Acts on the cursor cell only. In check mode an empty cell isn't checked, and a passing entry
	 * gets the normal cursor highlight back.
	 */
	public void revealBlock(View view) {
		if (activeRow != -1) {
			if (revealMode) {
				cells[activeRow][activeCol].setVal(cells[activeRow][activeCol].getAnswer());
				updateClueStatus(cells[activeRow][activeCol]);
			} else {
				invalidateCells();
				String val = cells[activeRow][activeCol].getVal();
				if (!val.equals("")) {
					if (cells[activeRow][activeCol].checkEntry()) {
						cells[activeRow][activeCol].highlightNormal();
					}
				}
			}
		} else {
			Toast.makeText(this, "No block is currently selected.", Toast.LENGTH_LONG).show();			
		}
		subrevealLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Opens the crossword selector. Its pick arrives under request code 1.
	 */
	public void showCryptic(View view) {
		waitingForResult = true;
    	Intent selectorStartIntent = new Intent(this, SelectActivity.class);
    	selectorStartIntent.putExtra("type", "c");
        startActivityForResult(selectorStartIntent, 1);
        menuView.setVisibility(View.GONE);        
	} 
	
    /**
     * Opens the options screen. Its result arrives under request code 4, where the stored settings
     * are re-read.
     */
    public void showOptions(View view) {
    	waitingForResult = true;
    	Intent optionsStartIntent = new Intent(this, OptionsActivity.class);    		
        startActivityForResult(optionsStartIntent, 4);
        menuView.setVisibility(View.GONE);  		
	}
}
