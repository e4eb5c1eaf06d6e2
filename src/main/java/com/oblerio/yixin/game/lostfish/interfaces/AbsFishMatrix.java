/*
 * Contract for any fish layout that hands back its list of fish.
 */
package com.oblerio.yixin.game.lostfish.interfaces;

import com.oblerio.yixin.game.model.LostFish;

import java.util.List;

public interface AbsFishMatrix {
    List<LostFish> getFishes();
}
