/*
 * Keeps every crossword in one SQLite table named crosswords, seeded on creation with crossword
 * 111 including its grid and clues. One shared instance serves all callers. Each operation is
 * synchronized, gets a database, checks that it is open and not locked by the current thread, runs
 * its statement and closes the database, so calls never overlap. Failures come back as null, -1 or
 * false. importCrosswords adds list-only rows that later get their grid and clues through
 * saveClues and their progress through saveAnswers.
 */
package com.jalvadex.crosswords.cryptic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "crosswords.db";
  /**
   * Changing this number runs onUpgrade, which drops all rows, saved answers included.
   */
  private static final int DATABASE_VERSION = 2;
  private static volatile DatabaseHelper instance = null;

  private DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * Uses the application context so the shared instance never keeps an Activity alive.
   */
  static synchronized DatabaseHelper getInstance(Context context) {
    if (instance==null) {
      instance = new DatabaseHelper(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Every operation ends here, so the next getReadableDatabase or getWritableDatabase call reopens
   * the database.
   */
  private synchronized void closeQuietly(SQLiteDatabase db) {
    try {
      db.close();
    } catch (Exception ignored) {}
  }
  
  /**
   * Runs once, when the database file is first created; onUpgrade also calls it.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    // Column order sets the indices read in loadCrossword: 1 xwordNum, 2 xwordType, 3 black
    // blocks, 4 number blocks, 5 across, 6 down, 7 answers, 8 complete, 9 correct, 10 size. In the
    // seed row, clue entries are separated by "-;-" and hold text, length, an "a:b" start and the
    // answer; doubled quotes are SQL escapes.
    db.execSQL("CREATE TABLE crosswords" +
    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
    "xwordNum INTEGER," +
    "xwordType TEXT," +
    "xwordBlackBlocks TEXT," +
    "xwordNumBlocks TEXT," +
    "xwordAcrossClues TEXT," +
    "xwordDownClues TEXT," +
    "xwordAnswers TEXT," +
    "complete TEXT," +
    "correct TEXT," +
    "xwordSize INTEGER)");
    // Bundled crossword 111, stored with its grid and clues.
    db.execSQL("INSERT INTO crosswords" +
    " (xwordNum, xwordType" +
    ", xwordBlackBlocks, xwordNumBlocks" +
    ", xwordAcrossClues, xwordDownClues" +
    ", xwordSize) VALUES ('111', 'c'," +
    " '1:10 1:12 2:1 2:3 2:5 2:7 2:8 3:8 3:10 3:12 4:1 4:3 4:5 4:7 5:7 5:8 5:10 5:12 " +
    "6:2 6:3 6:5 7:2 7:4 7:5 7:7 7:9 7:10 7:12','1:1 1:2 1:4 1:6 1:9 1:11 1:13 2:9 3:1 " +
    "4:8 5:1 6:6 6:8 7:3 8:1 8:5 8:10 9:8 9:12 10:1 11:7 12:1 13:5'," +
    "'1. Put prison helper''s position in jeopardy (2;7),9,1:1,INSUPPORT,-;-" + 
    "8. Victor loses his head in the bull ring (5),5,2:9,INNER,-;-" +
    "9. Misfortune for the other side (7),7,3:1,REVERSE,-;-" +
    "10. Firs do make attractive features in Norway (6),6,4:8,FIORDS,-;-" +
    "11. She may get up late (6),6,5:1,PETULA,-;-" +
    "12. Stop in front of a humble building (8),8,6:6,BUNGALOW,-;-" +
    "15. One point on a fork is unpleasantly sharp (8),8,8:1,STRIDENT,-;-" +
    "18. It''s old perhaps and not easily moved (6),6,9:8,STOLID,-;-" +
    "20. I''d seem upset by a death (6),6,10:1,DEMISE,-;-" +
    "21. Jewish father (7),7,11:7,ABRAHAM,-;-" +
    "22. Not qualified to speak (5),5,12:1,UTTER,-;-" +
    "23. Trace idea that is wrong and root it out (9),9,13:5,ERADICATE,'," +
    "'2. It''s pleasant embracing an Eastern relative (5),5,1:2,NIECE,-;-" +
    "3. Able to help us with processed fuel (6),6,1:4,USEFUL,-;-" +
    "4. Fair description of all but the fastest runners? (8),8,1:6,PASSABLE,-;-" +
    "5. It''s exhausting but follow it up with a telephone call (6),6,1:9,TIRING,-;-" +
    "6. Any girl so mistreated might react thus (7),7,1:11,ANGRILY,-;-" +
    "7. Expression of annoyance for your immediate occupation (9),9,1:13,CROSSWORD,-;-" +
    "11. Accepted in error and fainted (6;3),9,5:1,PASSEDOUT,-;-" +
    "13. Fair description of a reformed character (3;2;3),8,6:8,NOTSOBAD,-;-" +
    "14. I''m into gossip like a bishop (7),7,7:3,PRIMATE,-;-" +
    "16. Wish to reside in style (6),6,8:5,DESIRE,-;-" +
    "17. Artistic piecework (6),6,8:10,MOSAIC,-;-" +
    "19. Unsuitable camouflage paint (5),5,9:12,INAPT,', " +
    "'13')");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any version change wipes all rows and recreates the table with only the bundled crossword.
    db.execSQL("DROP TABLE IF EXISTS crosswords");
    onCreate(db);
  }

  /* Load data from the database, using the crossword Id as a search term */
  synchronized CrosswordInfo loadCrossword(String id) {
    SQLiteDatabase cDb;
    CrosswordInfo c = null;
    Cursor cursor;
    String sql = "SELECT * FROM crosswords WHERE xwordNum = ?";
    cDb = this.getReadableDatabase();
    try {
      // If the guard fails, c stays null, just as for a missing row.
      if (cDb.isOpen() && !cDb.isDbLockedByCurrentThread()) {
        c = new CrosswordInfo();
        cursor = cDb.rawQuery(sql, new String[] {id});
        // Exactly one matching row is required; none or several both return null.
        if(cursor.getCount()==1) {
          cursor.moveToFirst();
          // The indices follow the column order in onCreate, which SELECT * keeps.
          c.setBlackBlocks(cursor.getString(3));
          c.setNumBlocks(cursor.getString(4));
          c.setAcrossClues(cursor.getString(5));
          c.setDownClues(cursor.getString(6));
          c.setAnswers(cursor.getString(7));
          c.setSize(cursor.getInt(10));
        } else {
          c = null;
        }
        cursor.close();
      }
    } catch (Exception e) {
      // Any query or read error also returns null.
      c = null;
    }
    this.closeQuietly(cDb);
    return c;
  }

  /* Returns a list of crosswords for the list view */
  synchronized ArrayList<Clue> listCrosswords(String type, String offset) {
    SQLiteDatabase lDb;
    ArrayList<Clue> cl;
    Cursor cursor;
    // Returns pages of 30 rows ordered by number, starting at row offset, which is bound as a
    // string.
    String sql = "SELECT xwordNum, " +
        "xwordBlackBlocks, " +
        "xwordAnswers, " +
        "complete, " +
        "correct, " +
        "xwordSize" +
        " FROM crosswords WHERE " +
        "xwordType = ? ORDER BY " +
        "xwordNum LIMIT ?, 30";
    lDb = this.getReadableDatabase();
    try {
      if (lDb.isOpen() && !lDb.isDbLockedByCurrentThread()) {
        cl = new ArrayList<>();
        cursor = lDb.rawQuery(sql, new String[] {type, offset});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          String comp, correct;
          Clue clue = new Clue();
          int xNum = cursor.getInt(0);
          String blackBlocks = cursor.getString(1);
          String answers = cursor.getString(2);
          clue.setNumber(xNum);
          // A row with no black blocks holds only list data from importCrosswords, not a
          // downloaded grid.
          if (blackBlocks==null) {
            clue.setLoaded(false);
            clue.setDetails("Not loaded");
          } else {
            clue.setLoaded(true);
            // The grid is present but no answers have been saved, so the progress fields are
            // empty.
            if (answers==null) {
              clue.setDetails("Loaded");
              clue.setComplete("");
              clue.setCorrect("");
            } else {
              clue.setDetails("");
              // The stored percentages become labels, e.g. complete "45" gives "45% Complete".
              comp = cursor.getString(3) + "% Complete";
              clue.setComplete(comp);
              correct = cursor.getString(4) + "% Correct";
              clue.setCorrect(correct);
            }
          }
          clue.setTitle("Crossword No. " + xNum);
          clue.setSize(Integer.toString(cursor.getInt(5)));
          cl.add(clue);
          cursor.moveToNext();
        }
        cursor.close();
      } else {
        // null means the database was unusable; an empty list means it had no rows for that page.
        cl = null;
      }
    } catch (Exception e) {
      cl = null;
    }
    this.closeQuietly(lDb);
    return cl;
  }

  /* Save black blocks and clues */
  synchronized void saveClues(String xwordNum, String blackBlocks, String numBlocks, String acrossClues, String downClues) {
    SQLiteDatabase db;
    String clueUpdate = "UPDATE crosswords SET " +
        "xwordBlackBlocks = ?, " +
        "xwordNumBlocks = ?, " +
        "xwordAcrossClues = ?, " +
        "xwordDownClues = ? WHERE " +
        "xwordNum = ?";
    db = this.getWritableDatabase();
    try {
      if (db.isOpen() && !db.isDbLockedByCurrentThread()) {
        // Values bind in placeholder order, with the crossword number last for the WHERE. An
        // unmatched number changes nothing, and errors are swallowed with no result.
        db.execSQL(clueUpdate, new String[] {blackBlocks, numBlocks, acrossClues, downClues, xwordNum});
      }
    } catch (Exception ignored) {}
    this.closeQuietly(db);
  }

  /* Save answers and percentage complete */
  synchronized boolean saveAnswers(String answers, String complete, String correct, String xwordNum) {
    SQLiteDatabase db;
    String ansUpdate = "UPDATE crosswords SET " +
        "xwordAnswers = ?, " +
        "complete = ?, " +
        "correct = ? WHERE " +
        "xwordNum = ?";
    boolean success;
    db = this.getWritableDatabase();
    try {
      if (db.isOpen() && !db.isDbLockedByCurrentThread()) {
        // Argument order here differs from the method's parameters: xwordNum goes last to match
        // the WHERE.
        db.execSQL(ansUpdate, new String[] {answers, complete, correct, xwordNum});
      }
      success = true;
    } catch (Exception e) {
      success = false;
    }
    this.closeQuietly(db);
    return success;
  }
  
  /* Count the crosswords of the given type, or -1 on failure */
  synchronized int countCrosswords(String type) {
    int counted;
    SQLiteDatabase db;
    String sql = "SELECT COUNT(*) FROM crosswords WHERE " +
                 "xwordType = ?";
    Cursor cursor;
    db = getReadableDatabase();
    try {
      if (db.isOpen() && !db.isDbLockedByCurrentThread()) {
        cursor = db.rawQuery(sql, new String[] {type});
        cursor.moveToFirst();
        // COUNT(*) always yields one row, so the first column is read without checking the cursor.
        counted = cursor.getInt(0);
        cursor.close();
      } else {
        counted = -1;
      }
    } catch (Exception e) {
      counted = -1;
    }
    this.closeQuietly(db);
    return counted;
  }

  /* Insert crosswords from a space-separated "num:type:size" list while only the bundled one is present */
  synchronized boolean importCrosswords(String crosswordList) {
    SQLiteDatabase db;
    boolean success;
    // Imports only while exactly one crossword of type "c" exists; any other count, including -1
    // on failure, returns true without inserting. countCrosswords closes the database before it is
    // reopened for writing.
    if(this.countCrosswords("c")==1) {
      db = getWritableDatabase();
      if (db.isOpen() && !db.isDbLockedByCurrentThread()) {
        // All inserts commit together or not at all.
        db.beginTransaction();
        try {
          // Each entry is "num:type:size", e.g. "112:c:15" inserts number 112, type c, size 15. An
          // entry with fewer parts throws, so success is false and nothing is kept.
          String[] entries = crosswordList.split(" ");
          for (String entry : entries) {
            String id = entry.split(":")[0];
            // Skips 111 because onCreate already seeded that row.
            if (!id.equals("111")) {
              db.execSQL("INSERT INTO crosswords" +
                  " (xwordNum, xwordType" +
                  ", xwordSize) VALUES (?, ?, ?)",
                  new String[] {id, entry.split(":")[1], entry.split(":")[2]});
            }
          }
          success = true;
        } catch (Exception e) {
          success = false;
        }
      } else {
        success = false;
      }
      // Without setTransactionSuccessful, endTransaction rolls back every insert.
      if (success) { db.setTransactionSuccessful(); }
      db.endTransaction();
      this.closeQuietly(db);
    } else {
      success = true;
    }
    return success;
  }
}
