/*
 * Empty base type that is passed to DisplayManager.setDisplayable.
 */
package com.jalrorel.game.postalbabesmobile;

public abstract class Displayable {
}
