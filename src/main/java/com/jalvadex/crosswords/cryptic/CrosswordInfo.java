/*
 * Holds one crossword as DatabaseHelper.loadCrossword reads it: the grid size plus the stored
 * strings for black squares, numbered squares, across and down clues and saved answers, left
 * unparsed.
 */
package com.jalvadex.crosswords.cryptic;

public class CrosswordInfo {

  private int size;
  /**
   * In the bundled data this is a space-separated list of "a:b" pairs.
   */
  private String blackBlocks;
  private String numBlocks;
  private String acrossClues;
  private String downClues;
  /**
   * null when no answers have been saved for the crossword.
   */
  private String answers;

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  void setBlackBlocks(String b) {
    this.blackBlocks = b;
  }

  String getBlackBlocks() {
    return this.blackBlocks;
  }

  void setNumBlocks(String n) {
    this.numBlocks = n;
  }

  String getNumBlocks() {
    return this.numBlocks;
  }

  void setAcrossClues(String a) {
    this.acrossClues = a;
  }

  String getAcrossClues() {
    return this.acrossClues;
  }

  void setDownClues(String d) {
    this.downClues = d;
  }

  String getDownClues() {
    return this.downClues;
  }

  void setAnswers(String a) {
    this.answers = a;
  }

  String getAnswers() {
    return this.answers;
  }

}
