package com.dravalor.qqgame;

/**
 * Marks a class that talks to the game hall by broadcast. Nothing calls through it.
 */
public interface GameToHallBroadcast {
}
