/*
 * Mutable holder for one turn's counter and data, shown as "turnCounter##data".
 */
package com.games.apps.main;

/**
 * The turn that GooglePlay.setGameplayUI shows: its counter and its data, sent as
 * "turnCounter##data".
 */
public class SkeletonTurn {

    public int turnCounter;
    public String data;
}
