/*
 * Holds the current level's tile grid and a camera, and renders tiles into a screen-sized back
 * buffer that wraps in both directions. readLevelData parses all levels, takes the tile size from
 * frame 0 of the defaultTile animation and loads level 0. loadLevel then sets the camera limits.
 * updateCamera moves cameraX and cameraY toward a target chosen by mode and clamps them, and
 * drawTiles paints any map rectangle through AnimationPlayer.drawFrameParts. resetBackBuffer must
 * run before drawing, and the tile animation must be loaded before readLevelData.
 */
package com.jalrorel.game.postalbabesmobile;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public final class ScrollingMap {
	public static int cameraX;
	public static int cameraY;
	/**
	 * Camera position from before the latest updateCamera call.
	 */
	public static int lastCameraX;
	public static int lastCameraY;
	public static int mapX;
	public static int mapY;
	public static int levelIndex;
	/**
	 * Last map pixel on each axis: a grid 20 tiles wide of 16 pixels with mapX 0 gives viewRight
	 * 319.
	 */
	public static int viewRight;
	public static int viewBottom;
	/**
	 * Selects the camera rule in updateCamera: 0 and 2 follow the target, 1 keeps it inside a
	 * margin.
	 */
	public static int mode;
	public static AbstractGraphics graphics;
	public static GameImage backBuffer;
	public static int scrollCount = 0;
	public static int frameCounter = 0;

	private static byte tileGrid[][];
	/**
	 * Indexed [level][row][column]. Each byte is a frame of the defaultTile animation.
	 */
	private static byte levelTiles[][][];
	private static int levelOffsets[][];
	private static int tileSize;
	private static short defaultTile;
	private static int maxCameraX;
	private static int maxCameraY;
	private static int targetX;
	private static int targetY;

	/**
	 * Camera y that centres a map shorter than the screen.
	 */
	private static int centerY;

	public static void resetBackBuffer() {
		backBuffer = null;
		System.gc();
		backBuffer = GameImage.createImage(GameScreen2.screenWidth,
				GameScreen2.screenHeight);
		graphics = backBuffer.getGraphics();
		graphics.setColor(0);
	}

	public static void loadLevel(final int level) {
		levelIndex = level;
		tileGrid = levelTiles[level];
		mapX = levelOffsets[level][0];
		mapY = levelOffsets[level][1];
		final int gridHeight = tileGrid.length;
		final int gridWidth = tileGrid[0].length;
		// For that 20-tile, 16-pixel grid on a 240-wide screen, maxCameraX = 320 - 1 - 240 = 79.
		maxCameraX = gridWidth * tileSize + mapX - 1 - GameScreen2.screenWidth;
		maxCameraY = gridHeight * tileSize + mapY - 1 - GameScreen2.screenHeight;
		centerY = gridHeight * tileSize / 2 + mapY - GameScreen2.screenHeight / 2;
		viewRight = maxCameraX + GameScreen2.screenWidth;
		viewBottom = maxCameraY + GameScreen2.screenHeight;
	}

	public static void initScene(final int x, final int y, final int type) {
		// Snaps the camera without smoothing, paints the whole screen, and resets the scroll
		// counters.
		updateCamera(x, y, type, false);
		drawTiles(0, 0, cameraX, cameraY, GameScreen2.screenWidth, GameScreen2.screenHeight);
		lastCameraX = cameraX;
		lastCameraY = cameraY;
		scrollCount = 0;
		frameCounter = 0;
	}

	// Draws the map area at (px, py) into the wrapping back buffer at (screenX, screenY)
	public static void drawTiles(final int screenX, final int screenY, int px,
			int py, final int width, final int height) {
		// Wraps the target position into the buffer, so a screenX of -16 on a 240-wide screen
		// becomes 224.
		int screenXf = screenX % GameScreen2.screenWidth;
		if (screenXf < 0) {
			screenXf += GameScreen2.screenWidth;
		}
		int screenYf = screenY % GameScreen2.screenHeight;
		if (screenYf < 0) {
			screenYf += GameScreen2.screenHeight;
		}
		// A rectangle crossing the right or bottom edge is split in two, and the second part's
		// screenWidth or screenHeight wraps to 0. With screenXf 200, width 100 and width 240, it
		// draws 60 columns at 200 and 40 at 0.
		final int rightOverflow = screenXf + width - GameScreen2.screenWidth;
		final int bottomOverflow = screenYf + height - GameScreen2.screenHeight;
		if (rightOverflow > 0) {
			drawTiles(screenXf, screenYf, px, py, width - rightOverflow, height);
			drawTiles(GameScreen2.screenWidth, screenYf, px + width - rightOverflow, py,
					rightOverflow, height);
		} else if (bottomOverflow > 0) {
			drawTiles(screenXf, screenYf, px, py, width, height
					- bottomOverflow);
			drawTiles(screenXf, GameScreen2.screenHeight, px, py + height
					- bottomOverflow, width, bottomOverflow);
		} else {
			px -= mapX;
			py -= mapY;
			// Java's % keeps the sign, so negative coordinates step back one tile. With px -5 and
			// tileSize 16, the first tile is column -1, drawn at screenXf - 11.
			int dsx = screenXf - (px % tileSize);
			if (px < 0) {
				dsx -= tileSize;
			}
			int dsy = screenYf - (py % tileSize);
			if (py < 0) {
				dsy -= tileSize;
			}
			final int cx1 = px / tileSize + (px < 0 ? -1 : 0);
			final int cy1 = py / tileSize + (py < 0 ? -1 : 0);
			// Number of columns to cover. With px -5 and width 40, (35 / 16) - (-1) + 1 = 4
			// columns, -1 through 2.
			int cx2 = (px + width) / tileSize - cx1;
			cx2 = (px + width >= 0) ? cx2 + 1 : cx2;
			int cy2 = (py + height) / tileSize - cy1;
			cy2 = (py + height >= 0) ? cy2 + 1 : cy2;
			// The clip keeps partial edge tiles from spilling outside the target rectangle.
			graphics.setClip(screenXf, screenYf, width, height);
			int ay = dsy;
			for (int j = 0; j < cy2; ++j) {
				int ax = dsx;
				for (int i = 0; i < cx2; ++i) {
					final int cax = cx1 + i;
					final int cay = cy1 + j;
					// Cells outside the grid draw frame outsideTileFrame of defaultTile, or frame 99
					// below the map when outsideTileFrame is 16.
					if (cax < 0 || cay < 0 || cax >= tileGrid[0].length
							|| cay >= tileGrid.length) {
						if (GameConstants.outsideTileFrame == 16 && cay >= tileGrid.length) {
							AnimationPlayer.drawFrameParts(graphics, ax, ay,
									defaultTile, 99);
						} else {
							AnimationPlayer.drawFrameParts(graphics, ax, ay,
									defaultTile, GameConstants.outsideTileFrame);
						}
					} else {
						int b = tileGrid[cay][cax];
						// Tile bytes are unsigned frame numbers from 0 to 255.
						if (b < 0) {
							b += 256;
						}
						AnimationPlayer.drawFrameParts(graphics, ax, ay,
								defaultTile, b);
					}
					ax += tileSize;
				}
				ay += tileSize;
			}
		}
	}

	/**
	 * Mode 0 puts the point two thirds across the screen, or one third when type is 3, and four
	 * fifths down. Mode 2 uses the same x but centres y. Mode 1 moves the camera only enough to
	 * keep the point 80 pixels from the side edges and 120 from the top and bottom.
	 */
	public static void updateCamera(final int x, final int y, final int type,
			final boolean smooth) {
		lastCameraX = cameraX;
		lastCameraY = cameraY;
		switch (mode) {
		case 0:
			if (type == 3) {
				targetX = x - GameScreen2.screenWidth / 3;
			} else {
				targetX = x - (GameScreen2.screenWidth << 1) / 3;
			}
			targetY = y - (GameScreen2.screenHeight << 2) / 5;
			break;
		case 1:
			final int dx = x - cameraX;
			if (dx < 80) {
				cameraX -= 80 - dx;
			}
			final int rx = cameraX + GameScreen2.screenWidth - x;
			if (rx < 80) {
				cameraX += 80 - rx;
			}
			final int dy = y - cameraY;
			if (dy < 120) {
				cameraY -= 120 - dy;
			}
			final int by = cameraY + GameScreen2.screenHeight - y;
			if (by < 120) {
				cameraY += 120 - by;
			}
			targetX = cameraX;
			targetY = cameraY;
			break;
		case 2:
			if (type == 3) {
				targetX = x - GameScreen2.screenWidth / 3;
			} else {
				targetX = x - (GameScreen2.screenWidth << 1) / 3;
			}
			targetY = y - GameScreen2.screenHeight / 2;
			break;
		default:
			break;
		}
		if (smooth) {
			if (cameraX != targetX) {
				// Smoothing closes a quarter of the gap, and at least 1 pixel: a gap of 10 moves
				// 2, and a gap of 3 moves 1.
				int dx = (targetX - cameraX) / 4;
				if (dx == 0) {
					dx = (targetX - cameraX) / (Math.abs(targetX - cameraX));
				}
				cameraX += dx;
			}
			if (cameraY != targetY) {
				int dy = (targetY - cameraY) / 4;
				if (dy == 0) {
					dy = (targetY - cameraY) / (Math.abs(targetY - cameraY));
				}
				cameraY += dy;
			}
		} else {
			cameraX = targetX;
			cameraY = targetY;
		}
		// Clamps horizontally only when the map is at least a screen wide. A map shorter than the
		// screen is instead centred vertically through centerY.
		if (maxCameraX >= mapX) {
			if (cameraX < mapX) {
				cameraX = mapX;
			} else if (cameraX > maxCameraX) {
				cameraX = maxCameraX;
			}
		}
		if (maxCameraY >= mapY) {
			if (cameraY < mapY) {
				cameraY = mapY;
			} else if (cameraY > maxCameraY) {
				cameraY = maxCameraY;
			}
		} else {
			cameraY = centerY;
		}
	}

	public static void readLevelData(final DataInputStream s)
			throws IOException {
		levelTiles = null;
		tileGrid = null;
		levelOffsets = null;
		// Format: a level count, then for each level two short offsets, a width byte, a height
		// byte and height rows of width bytes. A short defaultTile and a boolean that is read and
		// ignored follow. Width and height are signed bytes.
		final int levels = s.readByte();
		levelTiles = new byte[levels][][];
		levelOffsets = (int[][]) Array.newInstance(int.class, new int[] { levels, 2 });
		for (int i = 0; i < levels; ++i) {
			levelOffsets[i][0] = s.readShort();
			levelOffsets[i][1] = s.readShort();
			final byte w = s.readByte();
			final byte h = s.readByte();
			levelTiles[i] = (byte[][]) Array.newInstance(byte.class, new int[] { h, w });
			for (int j = 0; j < h; ++j) {
				s.readFully(levelTiles[i][j], 0, w);
			}
		}
		defaultTile = s.readShort();
		s.readBoolean();
		// Requires the defaultTile animation to be loaded already, since its frame 0 width sets
		// the tile size.
		tileSize = AnimationPlayer.getFrameWidth(defaultTile, 0);
		loadLevel(0);
		mode = 0;
	}
}
