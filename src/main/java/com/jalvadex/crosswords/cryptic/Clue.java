/*
 * Plain container for one clue's number, title, size, details, completed text, correct text and
 * loaded flag. Each field is read and written only through its own accessor. Only the title and
 * size accessors are public, so code outside this package can reach just those two fields.
 */
package com.jalvadex.crosswords.cryptic;

/**
 * Holds one crossword list entry's fields with no checks. Each field stays null, false or 0 until
 * its setter is called.
 */
public class Clue {
    /**
     * Only setLoaded changes this flag; no other setter touches it.
     */
    private boolean loaded;
    private int number;
    private String complete;
    private String title;
    private String size;
    private String details;
    private String correct;

    int getNumber() {
        return number;
    }

    void setNumber(int i) {
        this.number = i;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    void setLoaded(boolean b) {
        this.loaded = b;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSize(String s) { this.size = s;}

    public String getSize() {return this.size;}

    void setDetails(String d) { this.details = d;}

    String getDetails() {return this.details;}

    void setComplete(String c) { this.complete = c; }

    String getComplete() {return this.complete;}

    void setCorrect(String c) { this.correct = c; }

    String getCorrect() {return this.correct; }

    boolean isLoaded() {
        return (loaded);
    }
}
