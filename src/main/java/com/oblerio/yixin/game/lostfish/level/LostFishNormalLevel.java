/*
 * Normal layouts: four surround fish per group, all sharing one random direction while the target
 * draws its own. getFishes measures the right-facing fish image and builds a randomly chosen
 * Matrix pattern through the base-class builders, with gaps of zero or more so cells never
 * overlap.
 */
package com.oblerio.yixin.game.lostfish.level;

import android.graphics.Bitmap;

import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;
import com.oblerio.yixin.game.lostfish.interfaces.AbsLostFishLevel;
import com.oblerio.yixin.game.model.LostFish;

import java.util.List;
import java.util.Random;

public class LostFishNormalLevel extends AbsLostFishLevel {

    public LostFishNormalLevel() {
        // Sets the shared surround count to 4, so a four-entry orient places one fish per
        // direction and a two-entry orient places two per arm.
        super(4);
    }

    /**
     * 随机获得一种矩阵方案
     */
    @Override
    public List<LostFish> getFishes() {
        Bitmap bitmap = GameUtil.getBitmapFromResPath(YugeGame.LOST_FISH.getModuleName(), "ic_lost_fish_right.png");
        // Each call picks one of the eight patterns with equal chance.
        Matrix[] mati = Matrix.class.getEnumConstants();
        return mati[new Random().nextInt(mati.length)].getFishes(bitmap.getWidth(),
                bitmap.getHeight());
    }

    public enum Matrix {
        DIAMOND {
            @Override
            public List<LostFish> getFishes(int width, int height) {
                // One fish each to the left, right, above and below the target, a cell plus 12dp
                // away.
                return createCommonFishGroup(width, height, DensityUtils.dp2px(YixinApplication.instance, 12),
                        new int[]{5, 6, 7, 8}, false);
            }
        }, SQUARE {
            @Override
            public List<LostFish> getFishes(int width, int height) {
                // One fish on each diagonal corner, so the target sits in the middle of a square
                // of four.
                return createCommonFishGroup(width, height, DensityUtils.dp2px(YixinApplication.instance, 8),
                        new int[]{1, 2, 3, 4}, false);
            }
        }, HORIZON_LINE {
            @Override
            public List<LostFish> getFishes(int width, int height) {
                return createCommonFishGroup(width, height, DensityUtils.dp2px(YixinApplication.instance, 8),
                        new int[]{5, 6}, false);
            }
        }, VERTICAL_LINE {
            @Override
            public List<LostFish> getFishes(int width, int height) {
                return createCommonFishGroup(width, height, DensityUtils.dp2px(YixinApplication.instance, 8),
                        new int[]{7, 8}, false);
            }
        }, DOWN_ARROW {
            @Override
            public List<LostFish> getFishes(int width, int height) {
                // A zero gap makes diagonal neighbours meet exactly at their corners; both arms go
                // up from the target, so it is the lower tip.
                return createCommonFishGroup(width, height, DensityUtils.dp2px(YixinApplication.instance, 0),
                        new int[]{1, 2}, false);
            }
        }, UP_ARROW {
            @Override
            public List<LostFish> getFishes(int width, int height) {
                // Arms run down-right and down-left, leaving the target at the top tip.
                return createCommonFishGroup(width, height, DensityUtils.dp2px(YixinApplication.instance, 0),
                        new int[]{3, 4}, false);
            }
        }, LEFT_ARROW {
            @Override
            public List<LostFish> getFishes(int width, int height) {
                return createCommonFishGroup(width, height, DensityUtils.dp2px(YixinApplication.instance, 0),
                        new int[]{2, 3}, false);
            }
        }, RIGHT_ARROW {
            @Override
            public List<LostFish> getFishes(int width, int height) {
                return createCommonFishGroup(width, height, DensityUtils.dp2px(YixinApplication.instance, 0),
                        new int[]{1, 4}, false);
            }
        };

        public abstract List<LostFish> getFishes(int width, int height);
    }
}
