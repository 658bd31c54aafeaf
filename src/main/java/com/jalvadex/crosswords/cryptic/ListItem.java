package com.jalvadex.crosswords.cryptic;

class ListItem {
  private String title;
  private int number, complete, correct, size;
  private boolean loaded=false;

  String getTitle() {
    return this.title;
  }

  void setNumber(int number) {
    this.number = number;
  }

  void setTitle(String title) {
    this.title = title;
  }

  void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  int getNumber() {
    return this.number;
  }

  void setComplete(int complete) {
    this.complete = complete;
  }

  int getComplete() {
    return this.complete;
  }

  void setCorrect(int correct) {
    this.correct = correct;
  }

  int getCorrect() {
    return this.correct;
  }

  void setSize(int size) {
    this.size = size;
  }

  int getSize() {
    return this.size;
  }

  boolean isLoaded() {
    return this.loaded;
  }
}
