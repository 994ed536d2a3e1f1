/*
 * Empty marker interface with no methods, so implementing it adds no behaviour.
 */
package com.jalrorel.game.postalbabesmobile;

public interface Drawable {
}
