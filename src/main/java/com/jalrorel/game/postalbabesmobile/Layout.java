package com.jalrorel.game.postalbabesmobile;

/**
 * Screen positions and sizes shared by the screens; GameState.computeLayout and
 * GameWorld.loadLevel set them, and the tile-size switch of GameState.init sets the particle
 * values.
 */
public final class Layout {
	/**
	 * All are 0 until the layout code runs.
	 */
	public static int nameTop;
	public static int gridLeft;
	public static int gridTop;
	public static int gridWidth;
	public static int gridHeight;
	public static int bubbleX;
	public static int bubbleWidth;
	public static int bubbleTopY;
	public static int bubbleHeight;
	public static int bubbleBottomY;
	public static int tailLength;
	public static int dialogTop;
	public static int dialogHeight;
	public static int menuTop;
	public static int menuHeight;
	public static int contentWidth;
	public static int quarterLine;
	public static int listTop;
	public static int listLineHeight;
	public static int scoreRight;
	public static int promptWidth;
	public static int promptHeight;
	public static int textHeight;
	public static int softY;
	public static int softLeftX;
	public static int softRightX;
	public static int touchTop;
	public static int touchBottom;

	// Particles: every step stays within -8..7.
	public static int dotSize = 2;
	public static int spreadX = 3;
	public static byte speedRange = 4;
	public static int speedBase = 4;
	public static int speedMin = 6;
	public static int speedOffset = 6;
	public static int turnLimitX = 24;
	public static int turnLimitY = 12;
	public static int wanderRange = 2;
}
