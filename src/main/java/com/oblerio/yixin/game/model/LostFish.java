/*
 * Holds one fish's on-screen state: a bounding rect, a facing direction, a two-value size, an
 * outer bound rect and a target flag. getActualSize turns the stored size to match the direction,
 * and getDrawPoint centers that turned size inside rect. So setFishSize, setRect and setDirection
 * must be called before drawing.
 */
package com.oblerio.yixin.game.model;

import android.graphics.Point;
import android.graphics.Rect;

import com.oblerio.yixin.game.lostfish.interfaces.GameDirection;

public class LostFish {

    private boolean isTarget = false;
    private GameDirection direction;
    private Rect rect;
    private int[] fishSize;
    private Rect maxSize;

    public void setFishSize(int[] fishSize) {
        this.fishSize = fishSize;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public Rect getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(Rect maxSize) {
        this.maxSize = maxSize;
    }

    public boolean isTarget() {
        return isTarget;
    }

    public void setTarget(boolean isTarget) {
        this.isTarget = isTarget;
    }

    public GameDirection getDirection() {
        return direction;
    }

    public void setDirection(GameDirection direction) {
        this.direction = direction;
    }

    public Point getDrawPoint() {
        Point point = new Point();
        // The image is centered in rect using halved sizes with integer division. For example,
        // with fishSize {40,20}, direction UP and a rect centered at (100,100), the oriented size
        // is {20,40} and the point is (90,80).
        int[] size = getActualSize();
        point.x = this.rect.centerX() - size[0] / 2;
        point.y = this.rect.centerY() - size[1] / 2;
        return point;
    }

    public int[] getActualSize() {
        // Vertical directions put the shorter side first as width. fishSize must hold at least two
        // entries.
        if (direction == GameDirection.DIRECTION_DOWN
                || direction == GameDirection.DIRECTION_UP) {
            return new int[]{
                    Math.min(fishSize[0], fishSize[1]),
                    Math.max(fishSize[0], fishSize[1])
            };
        }
        // Every other direction, including a null one, is treated as horizontal: the longer side
        // becomes the width.
        return new int[]{
                Math.max(fishSize[0], fishSize[1]),
                Math.min(fishSize[0], fishSize[1])
        };
    }

    /**
     * Returns the absolute left and top of maxSize, plus a third entry that is always 0. maxSize
     * must be set first.
     */
    public int[] getDistanceFromOriginToBounds() {
        return new int[]{
                Math.abs(this.maxSize.left - 0),
                Math.abs(this.maxSize.top - 0),
                0
        };
    }

}
