/*
 * Anything holding resources that its owner frees by calling release.
 */
package com.jalrorel.game.postalbabesmobile;

public interface Releasable {
  void release();
}
