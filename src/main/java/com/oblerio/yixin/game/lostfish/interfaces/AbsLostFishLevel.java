/*
 * Builds the fish layouts for a lost-fish puzzle: one target fish centred on the origin plus
 * surrounding fish stepped out from it along grid directions. createCommonFishGroup chains the
 * steps: createArrowSurroundRects places square cells along the directions in orient,
 * createSurroundFishes turns them into non-target fish, createTargetFish adds the target at the
 * origin, and decorateFishes stamps every fish with the group's bounding box and image size.
 * Subclasses choose the surround count through the constructor and the layout through getFishes.
 */
package com.oblerio.yixin.game.lostfish.interfaces;

import android.graphics.Point;
import android.graphics.Rect;

import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.model.LostFish;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsLostFishLevel {

    /**
     * Static, so every constructor call overwrites it for all levels, and the static builders read
     * whichever count was set last.
     */
    private static int mSurroundFishCount = 6;

    public abstract List<LostFish> getFishes();

    public AbsLostFishLevel(int surroundFishCount) {
        mSurroundFishCount = surroundFishCount;
    }

    /**
     * Pairs a surround cell with the facing direction later copied onto its fish.
     */
    public static class RectWithDirection {
        public Rect rect;
        public GameDirection direction;
    }

    /**
     * Starts left and top at 0 instead of at the first fish, so the box always reaches the origin;
     * groups built here hold a target centred there, so the result still matches their true
     * bounds. An empty list throws at fishes.get(0).
     */
    protected static Rect getMaxSizeOfFishGroup(List<LostFish> fishes) {
        int left = 0;
        int top = 0;
        int right = fishes.get(0).getRect().right;
        int bottom = fishes.get(0).getRect().bottom;
        for (LostFish fish : fishes) {
            int curL = fish.getRect().left;
            left = curL < left ? curL : left;
        }
        for (LostFish fish : fishes) {
            int curT = fish.getRect().top;
            top = curT < top ? curT : top;
        }

        for (LostFish fish : fishes) {
            int curR = fish.getRect().right;
            right = curR > right ? curR : right;
        }
        for (LostFish fish : fishes) {
            int curB = fish.getRect().bottom;
            bottom = curB > bottom ? curB : bottom;
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * Every fish gets the same bounding Rect instance but its own size array.
     */
    protected static List<LostFish> decorateFishes(List<LostFish> fishes, int width, int height) {
        Rect maxSize = getMaxSizeOfFishGroup(fishes);
        for (LostFish fish : fishes) {
            fish.setMaxSize(maxSize);
            fish.setFishSize(new int[]{width, height});
        }
        return fishes;
    }

    /*
     *  1.............2
     *  4.............3
     * 5、6、7、8 分别为左、右、上、下
     */
    protected static List<RectWithDirection> createArrowSurroundRects(int width, int height, int space,
                                                                      int[] orient, boolean upDown) {
        Rect result;
        int pos;
        // Each cell is a square on the longer image edge; a 40x30 image gives 40-pixel cells.
        int maxEdge = Math.max(width, height);
        int count = mSurroundFishCount;
        GameDirection direction;
        Point cen = new Point(0, 0);
        List<RectWithDirection> rects = new ArrayList<>(count);
        pos = orient[0];
        // When upDown is false one random direction is shared by every surround fish; otherwise a
        // new one is drawn for each fish inside the loop.
        direction = !upDown ? GameUtil.getRandomGameDirection() : null;
        for (int i = 0; i < count; i++) {
            if (upDown)
                direction = GameUtil.getRandomGameDirection();
            
            // The count is split into equal runs, one per orient entry, and each run restarts from
            // the origin; with count 6 and orient {5,6} fish 0-2 step left and 3-5 step right. The
            // count must be at least orient.length and a multiple of it, or the division or the
            // array index fails.
            if (i % (count / orient.length) == 0) {
                pos = orient[i / (count / orient.length)];
                cen = new Point(0, 0);
            }

            // With maxEdge 40, space 8 and pos 5 the centres come out at x = -48, -96, -144 with y
            // = 0.
            cen = findNextCenterPoint(maxEdge, cen, space, pos);
            // The square spans 2*(maxEdge/2), so an odd edge loses one pixel.
            result = new Rect(cen.x - maxEdge / 2, cen.y - maxEdge / 2, cen.x
                    + maxEdge / 2, cen.y + maxEdge / 2);
            RectWithDirection temp = new RectWithDirection();
            temp.rect = result;
            temp.direction = direction;
            rects.add(temp);
            cen = new Point(cen.x, cen.y);
        }

        return rects;
    }

    /**
     * Moves one cell plus the gap from previous: positions 1 to 4 change both axes, 5 to 8 change
     * one; screen y grows downward, so up means smaller y. Any other pos returns (0,0), which
     * stacks that fish on the target.
     */
    protected static Point findNextCenterPoint(int edge, Point previous, int space, int pos) {
        Point result = new Point();
        if (pos == 1) {
            result.x = previous.x - space - edge;
            result.y = previous.y - space - edge;
        } else if (pos == 2) {
            result.x = previous.x + space + edge;
            result.y = previous.y - space - edge;
        } else if (pos == 3) {
            result.x = previous.x + space + edge;
            result.y = previous.y + space + edge;
        } else if (pos == 4) {
            result.x = previous.x - space - edge;
            result.y = previous.y + space + edge;
        } else if (pos == 5) {
            result.x = previous.x - space - edge;
            result.y = previous.y;
        } else if (pos == 6) {
            result.x = previous.x + space + edge;
            result.y = previous.y;
        } else if (pos == 7) {
            result.x = previous.x;
            result.y = previous.y - space - edge;
        } else if (pos == 8) {
            result.x = previous.x;
            result.y = previous.y + space + edge;
        }
        return result;
    }

    /**
     * The target's square is centred on (0,0), the point every surround run starts from, and it is
     * the only fish built with target set to true.
     */
    protected static LostFish createTargetFish(int width, int height) {
        int maxEdge = Math.max(width, height);
        LostFish fish = new LostFish();
        fish.setDirection(GameUtil.getRandomGameDirection());
        fish.setTarget(true);
        fish.setFishSize(new int[]{width, height});
        fish.setRect(new Rect(0 - maxEdge / 2, 0 - maxEdge / 2, maxEdge / 2,
                maxEdge / 2));
        return fish;
    }

    /**
     * Fish size is not set here; decorateFishes fills it in for the whole group.
     */
    protected static List<LostFish> createSurroundFishes(
            List<RectWithDirection> rects
    ) {
        List<LostFish> fishes = new ArrayList<>();
        for (int i = 0; i < rects.size(); i++) {
            LostFish fish = new LostFish();
            RectWithDirection r = rects.get(i);
            fish.setDirection(r.direction);
            fish.setTarget(false);
            fish.setRect(r.rect);
            fishes.add(fish);
        }
        return fishes;
    }

    /**
     * The target is appended after all surround fish, so it is always the final element of the
     * result.
     */
    public static List<LostFish> createCommonFishGroup(int width, int height, int space,
                                                       int[] orient, boolean upDown) {
        LostFish target = createTargetFish(width, height);
        List<LostFish> surrounds =
                createSurroundFishes(createArrowSurroundRects(width, height, space, orient, upDown));

        List<LostFish> fishes = new ArrayList<>();
        fishes.addAll(surrounds);
        fishes.add(target);
        return decorateFishes(fishes, width, height);
    }

}
