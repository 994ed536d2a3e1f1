/*
 * Holds one shared anti-aliased Paint for game text and measures strings with it. Size 25 and fill
 * style are set only when getInstance first builds the instance, so the static measures assume
 * that call has already happened.
 */
package com.jalrorel.game.postalbabesmobile;

import android.graphics.Paint;

public final class FontHelper {
	protected static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private static FontHelper instance = null;
	
	private FontHelper() {
		paint.setTextSize(25);
		paint.setStyle(Paint.Style.FILL);
	}
	
	public static int measureWidth(String text) {
		return (int)paint.measureText(text);
	}
	
	public static FontHelper getInstance() {
		
		if (instance == null) {
			instance = new FontHelper();
		}
		
		return instance;
	}
	
	public static int getTextHeight() {
		// Text size, 25 after setup, serves as the line height in drawString.
		return (int)paint.getTextSize();
	}
}
