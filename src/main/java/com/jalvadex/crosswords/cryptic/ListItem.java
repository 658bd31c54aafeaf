/*
 * Holds a title, a direction code, a row and column, a size and a filled flag for one list entry,
 * with no logic beyond getters and setters. filled starts false, and the int fields stay 0 until
 * set.
 */
package com.jalvadex.crosswords.cryptic;

class ListItem {
  private String title;
  private int direction, row, col, size;
  private boolean filled=false;

  String getTitle() {
    return this.title;
  }

  void setDirection(int direction) {
    this.direction = direction;
  }

  void setTitle(String title) {
    this.title = title;
  }

  void setFilled(boolean filled) {
    this.filled = filled;
  }

  int getDirection() {
    return this.direction;
  }

  void setRow(int row) {
    this.row = row;
  }

  int getRow() {
    return this.row;
  }

  void setCol(int col) {
    this.col = col;
  }

  int getCol() {
    return this.col;
  }

  void setSize(int size) {
    this.size = size;
  }

  int getSize() {
    return this.size;
  }

  boolean isFilled() {
    return this.filled;
  }
}
