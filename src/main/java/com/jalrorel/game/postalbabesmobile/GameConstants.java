/*
 * Holds static tables of colors, key actions and difficulty settings, plus a few tunable game
 * values.
 */
package com.jalrorel.game.postalbabesmobile;

public final class GameConstants {

	final static public int[] colors = {0xFFFFFF, 0x000000, 0xFF0000, 0xAA0000, 0x00E5E5, 0x80FFFF};
	
	final static public int[] keyActions = { -1, -1, -1, -1, -1, 54, 55, 56 };
	
	final static public int[] altKeyActions = { -1, 50, 51, 52, 53, -1, -1 };
	
	/**
	 * Each pair's ratio matches the name at the same index in difficultyNames: 6/5 gives 1.2 and
	 * 3/2 gives 1.5.
	 */
	public static final int[][] difficultyCoeffs = {
		{ 1, 1 },
		{ 6, 5 },
		{ 3, 2 }, };
	
	public static final String[] difficultyNames = {
		"1",
		"1.2",
		"1.5",
	};
	
	public static int maxFallSpeed = 6;

	public static final int[] thresholds = {0};

	public static int outsideTileFrame = 30;
	
	public GameConstants() {
		
	}
}
