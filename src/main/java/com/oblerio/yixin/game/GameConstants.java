/*
 * Holds one shared game constant, KLOTSKI_MAX_MISSIONS, set to 30.
 */
package com.oblerio.yixin.game;

public class GameConstants {

    public static final int KLOTSKI_MAX_MISSIONS = 30;
}
