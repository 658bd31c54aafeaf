/*
 * Holds one word list row: a number and a word, both kept as strings and shown by WordListAdapter.
 */
package com.jalvadex.crosswords.cryptic;

class WordEntry {

    private String number;
    private String word;


    String getWord() {
        return word;
    }

    void setWord(String word) {
        this.word = word;
    }

    String getNumber() {
        return number;
    }

    void setNumber(String number) {
        this.number = number;
    }


}
