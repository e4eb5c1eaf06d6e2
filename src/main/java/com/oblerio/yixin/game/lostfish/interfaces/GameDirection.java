/*
 * Four facing directions, each carrying the image file name that getResId returns.
 */
package com.oblerio.yixin.game.lostfish.interfaces;

public enum GameDirection {
    DIRECTION_UP("ic_lost_fish_up.png"), DIRECTION_DOWN("ic_lost_fish_down.png"), DIRECTION_LEFT("ic_lost_fish_left.png"), DIRECTION_RIGHT("ic_lost_fish_right.png");
    private String resId;

    GameDirection(String resId) {
        this.resId = resId;
    }

    public String getResId() {
        return resId;
    }
}
