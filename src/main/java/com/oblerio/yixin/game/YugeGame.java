/*
 * Catalogues the five mini-games as enum constants. Each constant carries a resource module name,
 * a game id, guide images with their captions, a colour theme, the class name of its ranking
 * sub-view and a title-bar back image path. Screens read these values through the getters, and a
 * launcher calls start on a constant to open that game's Activity. Four constants put the chosen
 * GameLevel into the intent. KLOTSKI opens its mission-selection screen and does not use the
 * level.
 */
package com.oblerio.yixin.game;

import android.content.Context;
import android.content.Intent;

import com.oblerio.yixin.R;
import com.oblerio.yixin.game.colormatch.ColorMatchActivity;
import com.oblerio.yixin.game.foodmystery.FoodMysteryActivity;
import com.oblerio.yixin.game.klotski.KlotskiSelectMissionActivity;
import com.oblerio.yixin.game.liankan.LiankanActivity;
import com.oblerio.yixin.game.lostfish.LostFishActivity;

public enum YugeGame {
    /**
     * Arguments follow the constructor order, so the module name comes first ("game_lost_fish")
     * and the game id second ("lostfishes"). In every constant the guide image and caption arrays
     * have the same length, so entry i of one belongs with entry i of the other. The theme array
     * holds a drawable resource id at index 0, followed by two ARGB colours.
     */
    LOST_FISH("game_lost_fish", "lostfishes", new String[]{
            "ic_lost_fish_guide_1.png", "ic_lost_fish_guide_2.png", "ic_lost_fish_guide_3.png"}, new String[]{
            "1、一群小鱼会出现在屏幕上", "2、按照最中间小鱼的朝向来滑动屏幕", "3、不要被其它小鱼的方向误导"}, new int[]{R.drawable.bg_lost_fish_ranking_guide, 0xFF21D475,
            0xFFF8E71C}, "com.oblerio.yixin.game.lostfish.LostFishRankingSubView", "") {
        @Override
        public void start(Context context, GameLevel level) {
            Intent intent = new Intent(context, LostFishActivity.class);
            // The receiving Activity must read the level back with this same "gameLevel" key,
            // which all four level-passing constants share.
            intent.putExtra("gameLevel", level);
            context.startActivity(intent);
        }
    },
    /**
     * COLOR_MATCH is the only constant with four guide steps, so code that pages through guides
     * must use the array length rather than a fixed count.
     */
    COLOR_MATCH("game_color_match", "colormatch", new String[]{"ic_color_match_guide_1.png", "ic_color_match_guide_2.png", "ic_color_match_guide_3.png", "ic_color_match_guide_4.png"},
            new String[]{"1、有上下排布的两张带文字的字卡，您需要判断上下气泡指示的要素是否匹配", "2、 这是匹配的例子", "3、这是不匹配的例子",
                    "4、普通难度，上下字卡您需要关注的气泡内容不会变化，困难难度每组都会随机变化"}, new int[]{R.drawable.bg_color_match_background, 0xFF00FFD9, 0xFFF8E71C},
            "com.oblerio.yixin.game.colormatch.ColorMatchRankingSubView", "") {
        @Override
        public void start(Context context, GameLevel level) {
            Intent intent = new Intent(context, ColorMatchActivity.class);
            intent.putExtra("gameLevel", level);
            context.startActivity(intent);
        }
    },
    FOOD_MYSTERY("game_food_mystery", "lostfood", new String[]{"ic_food_mystery_guide_1.png", "ic_food_mystery_guide_2.png", "ic_food_mystery_guide_3.png"}, new String[]{
            "1. 点击屏幕上出现的一个食物并记住您的选择", "2. 越来越多的食物出现，每次您都要选择之前从未选择过的食物", "3. 游戏没有时间限制，如果您选择了之前选择过的食物，则游戏立即结束"}, new int[]{R.drawable.bg_food_mystery_background, 0xFFFFFFFF,
            0xFFF8E71C}, "com.oblerio.yixin.game.foodmystery.FoodMysteryRankingSubView", "") {
        @Override
        public void start(Context context, GameLevel level) {
            Intent intent = new Intent(context, FoodMysteryActivity.class);
            intent.putExtra("gameLevel", level);
            context.startActivity(intent);
        }
    },
    /**
     * KLOTSKI is the only constant whose title-bar back image path is not empty.
     */
    KLOTSKI("game_klotski", "leisureklotski", new String[]{"ic_klotski_guide_1.png", "ic_klotski_guide_2.png", "ic_klotski_guide_3.png"}, new String[]{
            "1、屏幕中出现若干车辆，包括一辆救护车。", "2、请按照车辆方向上下或左右移动，将救护车移动至箭头处，开出停车场。", "3、若车辆方向为上下，左右无法移动，车辆方向为左右，上下也无法移动。"},
            new int[]{R.drawable.bg_klotski_ranking_guide, 0xFF00FFD9, 0xFFF8E71C}, "com.oblerio.yixin.game.klotski.KlotskiRankingSubView", "ic_ranking_back.png") {
        @Override
        public void start(Context context, GameLevel level) {
            // No extras are added here, so the level passed in does not reach the
            // mission-selection screen.
            context.startActivity(new Intent(context, KlotskiSelectMissionActivity.class));
        }
    },
    LIANKAN("game_liankan", "linkgame", new String[]{"ic_liankan_guide_1.png", "ic_liankan_guide_2.png", "ic_liankan_guide_3.png"}, new String[]{
            "1. 将两个相同的图案连接起来，连接线不多于三条直线（相邻的图案算一条直线）", "2. 当连接线多于三条直线时无法消除", "3. 普通难度每局有两次提示，困难难度每局有三次提示"},
            new int[]{R.drawable.bg_liankan_ranking_guide, 0xFFFFFFFF, 0xFFF8E71C}, "com.oblerio.yixin.game.liankan.LiankanRankingSubView", "") {
        @Override
        public void start(Context context, GameLevel level) {
            Intent intent = new Intent(context, LiankanActivity.class);
            intent.putExtra("gameLevel", level);
            context.startActivity(intent);
        }
    };

    // 游戏主页的图片
    private int gameImageId;
    // 当前游戏模块名
    private String moduleName;
    // Game id，用于区别不同游戏
    private String gameId;
    // 可能会有多个引导图片
    private String[] guideImageIds;
    /**
     * Captions for the guide images, matched to guideImageIds by index.
     */
    private String[] guideImageTexts;

    // 游戏主题：背景资源和两个颜色
    private int[] colorTheme;

    // 排行榜子视图的类名
    private String rankingSubView;

    // title bar back path
    private String titleBarBackImagePath;

    /**
     * The arrays are stored as given, not copied, so every getter hands out these same instances
     * to all callers.
     */
    YugeGame(String moduleName, String gameId, String[] guideImageIds, String[] guideImageTexts, int[] colorTheme, String rankingSubView, String titleBarBackImagePath) {
        this.moduleName = moduleName;
        this.gameId = gameId;
        this.guideImageIds = guideImageIds;
        this.guideImageTexts = guideImageTexts;
        this.colorTheme = colorTheme;
        this.rankingSubView = rankingSubView;
        this.titleBarBackImagePath = titleBarBackImagePath;
    }

    /**
     * Each constant overrides this with its own body, so callers choose a game by constant instead
     * of naming its Activity class.
     */
    public abstract void start(Context context, GameLevel level);

    public String getModuleName() {
        return moduleName;
    }

    /**
     * @return the guideImageIds
     */
    public String[] getGuideImageIds() {
        return guideImageIds;
    }

    /**
     * @return the gameId
     */
    public String getGameId() {
        return gameId;
    }

    /**
     * @return the guideImageTexts
     */
    public String[] getGuideImageTexts() {
        return guideImageTexts;
    }

    /**
     * @return the gameImageId
     */
    public int getGameImageId() {
        return gameImageId;
    }

    /**
     * @return the colorTheme
     */
    public int[] getColorTheme() {
        return colorTheme;
    }

    /**
     * @return the rankingSubView
     */
    public String getRankingSubView() {
        // The ranking sub-view comes back as a fully qualified class name string, not as a view
        // instance.
        return rankingSubView;
    }

    /**
     * @return the titleBarBackImagePath
     */
    public String getTitleBarBackImagePath() {
        return titleBarBackImagePath;
    }
}
