package com.jalvadex.crosswords.cryptic;

/**
 * Number is kept as a String and shown exactly as stored.
 */
class WordEntry {

    private String number;
    private String word;


    String getWord() {
        return word;
    }

    void setWord(String title) {
        this.word = title;
    }

    String getNumber() {
        return number;
    }

    void setNumber(String title) {
        this.number = title;
    }


}
