/*
 * Maps each game's sound cues to file names, with one nested enum per game plus a Common set for
 * cues shared across games. The names are bare file names: GameUtil.getSoundFromResPath places
 * them under a module's "sounds" folder, so a name such as "result_right.mp3" that appears in
 * several enums points to a different file in each module. Each enum lists only the cues its game
 * uses: Klotski has no double-result cue and Liankan has only background and right-answer cues.
 */
package com.oblerio.yixin.game;

public class GameSound {

    /**
     * Cues not tied to one game: the game-over sound and the countdown sounds.
     */
    public static enum Common {
        GAME_OVER("game_over.mp3"),
        OVER_COUNT_DOWN("over_count_down.mp3"),
        START_COUNT_DOWN_1("start_count_down_1.mp3"),
        START_COUNT_DOWN_2("start_count_down_2.mp3");

        /**
         * File name inside the module's sounds folder, fixed for each constant.
         */
        private String resName;

        private Common(String resName) {
            this.resName = resName;
        }

        public String getResName() {
            return resName;
        }
    }

    public static enum LostFish {
        BACKGROUND("main_backgroud.mp3"),
        RESULT_RIGHT("result_right.mp3"),
        RESULT_DOUBLE("result_double.mp3"),
        RESULT_WRONG("result_wrong.mp3");

        private String resName;

        private LostFish(String resName) {
            this.resName = resName;
        }

        public String getResName() {
            return resName;
        }
    }

    public static enum ColorMatch {
        BACKGROUND("main_background.mp3"),
        RESULT_RIGHT("result_right.mp3"),
        RESULT_DOUBLE("result_double.mp3"),
        RESULT_WRONG("result_wrong.mp3");

        private String resName;

        private ColorMatch(String resName) {
            this.resName = resName;
        }

        public String getResName() {
            return resName;
        }
    }

    public static enum FoodMystery {
        BACKGROUND("main_background.mp3"),
        RESULT_RIGHT("result_right.mp3"),
        RESULT_DOUBLE("result_double.mp3"),
        RESULT_WRONG("result_wrong.mp3");

        private String resName;

        private FoodMystery(String resName) {
            this.resName = resName;
        }

        public String getResName() {
            return resName;
        }
    }

    public static enum Klotski {
        BACKGROUND("main_background.mp3"),
        RESULT_RIGHT("result_right.mp3"),
        RESULT_WRONG("result_wrong.mp3");

        private String resName;

        private Klotski(String resName) {
            this.resName = resName;
        }

        public String getResName() {
            return resName;
        }
    }

    public static enum Liankan {
        BACKGROUND("main_background.mp3"),
        RESULT_RIGHT("result_right.mp3");

        private String resName;

        private Liankan(String resName) {
            this.resName = resName;
        }

        public String getResName() {
            return resName;
        }
    }
}
