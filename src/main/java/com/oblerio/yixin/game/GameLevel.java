/*
 * Difficulty levels, each with a display label; UNKNOWN's label is empty.
 */
package com.oblerio.yixin.game;

public enum GameLevel {

    UNKNOWN(""), NORMAL("普通"), HARD("困难");

    private String text;

    GameLevel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
