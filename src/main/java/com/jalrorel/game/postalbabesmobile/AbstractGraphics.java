/*
 * Base drawing surface holding a Paint and a drawing offset. Every drawing method here only writes
 * a debug log line, so visible output comes from a subclass that overrides them. setColor is the
 * one call that changes state: it passes the colour to the Paint as fully opaque.
 */
package com.jalrorel.game.postalbabesmobile;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

public class AbstractGraphics {
	private static final String TAG = "ABSTR_GRAPHX";

	protected Paint paint = new Paint();
	protected int offsetX = 0;
	protected int offsetY = 0;

	static {
		new Matrix();
	}
	
	protected AbstractGraphics() {
	}
	
	public void setColor(int i) {
		// ORing in a full alpha byte forces opacity, so 0x00FF00 becomes 0xFF00FF00 and any alpha
		// bits already in i are overwritten.
		this.paint.setColor(0xFF000000 | i);
	}

	public void drawImage(GameImage image, int x, int y, int mode) {
		Log.d(TAG, "empty drawImage");
	}

	public void drawString(String str, int x, int y, int mode) {
		Log.d(TAG, "empty drawString(" + str + ", " + x + ", " + y + ", " + mode + ")");
	}

	public void drawRect(int x, int y, int w, int h) {
		Log.d(TAG, "empty drawRect");
	}

	public void fillRect(int x, int y, int w, int h) {
		Log.d(TAG, "empty fillRect");
	}
	
	public void drawLine(int x1, int y1, int x2, int y2) {
		Log.d(TAG, "empty drawLine");
	}

	public void setClip(int x, int y, int w, int h) {
		Log.d(TAG, "empty setClip");
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcw, int arch) {
		Log.d(TAG, "empty fillRoundRect");
	}

	public void drawRoundRect(int x, int y, int w, int h, int arcw, int arch) {
		Log.d(TAG, "empty drawRoundRect");
	}

}
