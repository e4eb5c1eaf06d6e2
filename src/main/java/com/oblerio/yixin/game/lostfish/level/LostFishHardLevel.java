/*
 * Hard layouts: six surround fish per group, each fish with its own random direction, in a pattern
 * picked at random from Matrix. getFishes measures the right-facing fish image and hands its size
 * to the chosen Matrix constant, which calls the shared builders in AbsLostFishLevel; most
 * patterns use a negative gap so neighbouring cells overlap. The six-fish count lives in a static
 * field of the base class, so it holds only until another level's constructor overwrites it.
 */
package com.oblerio.yixin.game.lostfish.level;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;
import com.oblerio.yixin.game.lostfish.interfaces.AbsLostFishLevel;
import com.oblerio.yixin.game.model.LostFish;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LostFishHardLevel extends AbsLostFishLevel {
   
    public LostFishHardLevel() {
        // Sets the shared surround count to 6, giving two arms of three fish for every two-entry
        // orient below.
        super(6);
    }

    /**
     * 随机获得一种矩阵方案
     */
    @Override
    public List<LostFish> getFishes() {
        // Only the right-facing image is measured; its width and height set the cell size for
        // every fish.
        Bitmap bitmap = GameUtil.getBitmapFromResPath(YugeGame.LOST_FISH.getModuleName(), "ic_lost_fish_right.png");
        // Each call draws one pattern uniformly from all twelve constants.
        Matrix[] mati = Matrix.class.getEnumConstants();
        return mati[new Random().nextInt(mati.length)].getFishes(bitmap.getWidth(),
                bitmap.getHeight());
    }

    public enum Matrix {
        HORIZON_LINE {
            @Override
            public List<LostFish> getFishes(int width,int height) {
                // Three fish step left and three step right of the target with a 4dp gap.
                return createCommonFishGroup(width,height, DensityUtils.dp2px(YixinApplication.instance, 4),
                        new int[]{5, 6}, true);
            }
        }, VERTICAL_LINE {
            @Override
            public List<LostFish> getFishes(int width,int height) {
                return createCommonFishGroup(width,height, DensityUtils.dp2px(YixinApplication.instance, 8),
                        new int[]{7, 8}, true);
            }
        }, HIGH_LOW_LINE {
            @Override
            public List<LostFish> getFishes(int width,int height) {
                // Orient 1 and 3 make one diagonal through the target; a negative gap makes each
                // step shorter than the cell, so diagonal neighbours overlap on both axes.
                return createCommonFishGroup(width,height, DensityUtils.dp2px(YixinApplication.instance, -12),
                        new int[]{1, 3}, true);
            }
        }, LOW_HIGH_LINE {
            @Override
            public List<LostFish> getFishes(int width,int height) {
                return createCommonFishGroup(width,height, DensityUtils.dp2px(YixinApplication.instance, -12),
                        new int[]{4, 2},  true);
            }
        }, DOWN_ARROW {
            @Override
            public List<LostFish> getFishes(int width,int height) {
                // Both arms climb from the target, up-left and up-right, so the target sits at the
                // lower tip of the V.
                return createCommonFishGroup(width,height, DensityUtils.dp2px(YixinApplication.instance, -12),
                                new int[]{1, 2},  true);
            }
        }, UP_ARROW {
            @Override
            public List<LostFish> getFishes(int width,int height) {
                // Both arms run downward, leaving the target at the top tip.
                return createCommonFishGroup(width,height, DensityUtils.dp2px(YixinApplication.instance, -12),
                                new int[]{4, 3},  true);
            }
        }, LEFT_ARROW {
            @Override
            public List<LostFish> getFishes(int width,int height) {
                // Arms go up-right and down-right, putting the target at the left tip.
                return createCommonFishGroup(width,height, DensityUtils.dp2px(YixinApplication.instance, -12),
                        new int[]{2, 3}, true);
            }
        }, RIGHT_ARROW {
            @Override
            public List<LostFish> getFishes(int width,int height) {
                // Arms go up-left and down-left, so the target is the right tip.
                return createCommonFishGroup(width,height, DensityUtils.dp2px(YixinApplication.instance, -12),
                        new int[]{1, 4},  true);
            }
        }, DOWN_ARROW_W {
            @Override
            public List<LostFish> getFishes(int width,int height) {
                return createWFishGroup(width,height, DensityUtils.dp2px(YixinApplication.instance, -12),
                        new int[]{1, 2});
            }
        }, UP_ARROW_W {
            @Override
            public List<LostFish> getFishes(int width,int height) {
                return createWFishGroup(width,height, DensityUtils.dp2px(YixinApplication.instance, -12),
                        new int[]{4, 3});
            }
        }, LEFT_ARROW_W {
            @Override
            public List<LostFish> getFishes(int width,int height) {
                return createWFishGroup(width,height, DensityUtils.dp2px(YixinApplication.instance, -12),
                        new int[]{2, 3});
            }
        }, RIGHT_ARROW_W {
            @Override
            public List<LostFish> getFishes(int width,int height) {
                return createWFishGroup(width,height, DensityUtils.dp2px(YixinApplication.instance, -12),
                        new int[]{1, 4});
            }
        };

        /**
         * Lays out the same two arms but moves the target from the tip to the midpoint of surround
         * fish 1 and 4, the second fish on each arm. With orient {1,2} and step s those fish sit
         * at (-2s,-2s) and (2s,-2s), so the target lands at (0,-2s) between the arms and the tip
         * is left empty. Needs at least five surround fish, so the shared count must be 6 when it
         * runs.
         */
        public static List<LostFish> createWFishGroup(int width, int height, int space, int[] orient) {
            List<LostFish> surrounds =
                    createSurroundFishes(createArrowSurroundRects(width, height, space, orient,true));

            List<LostFish> fishes = new ArrayList<>();
            LostFish target = createTargetFish(width, height);
            Rect last = surrounds.get(4).getRect();
            Rect third = surrounds.get(1).getRect();
            // Halving the difference uses integer division, which truncates toward zero for odd
            // gaps.
            int targetCenX = third.centerX() + ((last.centerX() - third.centerX()) / 2);
            int targetCenY = third.centerY() + ((last.centerY() - third.centerY()) / 2);
            // The target keeps a square as wide as a surround cell, centred on the new point.
            target.setRect(new Rect(targetCenX - last.width() / 2, targetCenY - last.width() / 2, targetCenX + last.width() / 2, targetCenY + last.width() / 2));
            fishes.addAll(surrounds);
            fishes.add(target);
            return decorateFishes(fishes, width, height);
        }

        public abstract List<LostFish> getFishes(int width,int height);
    }
}
