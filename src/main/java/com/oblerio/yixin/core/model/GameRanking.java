/*
 * Holds a ranking result: a score and a perent value as text, and a position and a maximum score
 * as ints.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class GameRanking implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Typed String while maxScore is an int, so comparing the two needs a parse first. An unset
     * value here is null, but the int fields read 0.
     */
    private String score;

    private int myRanking;

    private String perent;

    private int maxScore;

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getMyRanking() {
        return myRanking;
    }

    public void setMyRanking(int myRanking) {
        this.myRanking = myRanking;
    }

    public String getPerent() {
        return perent;
    }

    public void setPerent(String perent) {
        this.perent = perent;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }
}
