package com.oblerio.yixin.game.klotski.model;

import java.util.List;

/**
 * One mission of GameData.json: the step count to beat and the pieces on the board.
 */
public class GameData {

    private int targetStep;
    private List<Item> items;

    public int getTargetStep() {
        return targetStep;
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
