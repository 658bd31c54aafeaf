package com.jalvadex.crosswords.cryptic;

/**
 * Holds one clue's fields with no checks. Each field stays null, false or 0 until its setter is
 * called.
 */
public class Clue {
    private boolean solved;
    private int number;
    private String pattern;
    private String text;
    private String answer;
    private String definition;
    private String remark;

    int getNumber() {
        return number;
    }

    void setNumber(int i) {
        this.number = i;
    }

    public void setText(String title) {
        this.text = title;
    }

    void setSolved(boolean b) {
        this.solved = b;
    }

    public String getText() {
        return this.text;
    }

    public void setAnswer(String s) { this.answer = s;}

    public String getAnswer() {return this.answer;}

    void setDefinition(String d) { this.definition = d;}

    String getDefinition() {return this.definition;}

    void setPattern(String p) { this.pattern = p; }

    String getPattern() {return this.pattern;}

    void setRemark(String r) { this.remark = r; }

    String getRemark() {return this.remark; }

    boolean isSolved() {
        return (solved);
    }
}
