/*
 * Measures and draws text with shared static state that loadFonts must fill before a bitmap-font
 * call. A character is looked up in the upper-cased text across the loaded fonts in order, and the
 * first font whose character string holds it supplies that glyph's advance and its x offset in the
 * strip image. The highlighted and colorLocked flags change only decoration: the outline text
 * colour, random glyph jitter and an underline-style line.
 */
package com.jalrorel.game.postalbabesmobile;

import java.io.DataInputStream;

/**
 * Static text renderer that either delegates to FontHelper (useDefaultFont) or draws glyphs clipped
 * out of per-font strip images loaded by loadFonts.
 */
public final class BitmapFont {
	private static GameImage fontImages[];
	/**
	 * Advance per glyph. charOffsets holds their running sum into the strip, so advances 5 and 7
	 * give offsets 0, 5 and 12.
	 */
	private static byte charAdvances[][];
	private static int charOffsets[][];
	private static String charSets[];
	/**
	 * Counts fonts whose .dat was read to the end; lookups search only the first fontCount fonts.
	 */
	private static int fontCount = 0;
	private static int letterSpacing = 0;
	private static int textColor;
	/**
	 * Set by loadFonts and lockColor and cleared by setTextColor. While clear, the default font
	 * draws grey and the bitmap font adds a line through the text.
	 */
	private static boolean colorLocked;
	
	public BitmapFont() {
	}

	public static int getLineHeight() {
		if (useDefaultFont) {
			FontHelper.getInstance();
			return FontHelper.getTextHeight();
		}
		return fontImages[0].getHeight();
	}

	/**
	 * Adds each glyph's advance plus letterSpacing, so "AB" with advances 5 and 7 and spacing 1
	 * measures 14. A space uses font 0's first glyph advance, and a character found in no font
	 * adds nothing.
	 */
	public static int getTextWidth(final String s) {
		if (useDefaultFont) {
			FontHelper.getInstance();
			return FontHelper.measureWidth(s);
		}
		final String s2 = s.toUpperCase();
		int textWidth = 0;
		for (int i = 0; i < s2.length(); ++i) {
			if (s2.charAt(i) != ' ') {
				for (int j = 0; j < fontCount; ++j) {
					final int index = charSets[j].indexOf(s2.charAt(i));
					if (index != -1) {
						textWidth += charAdvances[j][index] + letterSpacing;
						break;
					}
				}
			} else {
				textWidth += charAdvances[0][0] + letterSpacing;
			}
		}
		return textWidth;
	}

	public static void setTextColor(final int textColor) {
		if (textColor != BitmapFont.textColor) {
			BitmapFont.textColor = textColor;
		}
		// Every call clears the lock, even when the colour did not change.
		colorLocked = false;
	}

	/**
	 * Loads font_0 and font_1 from an image and a .dat read under the str prefix. Exceptions are
	 * swallowed, so a font whose data stops partway keeps the characters read so far but is not
	 * counted in fontCount.
	 */
	public static void loadFonts(final Main main, final String str) {
		colorLocked = true;
		if (!useDefaultFont) {
			fontCount = 0;
			charSets = new String[2];
			fontImages = new GameImage[2];
			charOffsets = new int[2][];
			charAdvances = new byte[2][];
			for (int i = 0; i < fontImages.length; ++i) {
				try {
					fontImages[i] = GameState.loadImage("/font_" + i);
					final StringBuffer sb = new StringBuffer();
					final DataInputStream dataInputStream = new DataInputStream(Main.openResource(String.valueOf(str) + "font_" + i + ".dat"));
					try {
						final byte byte1 = dataInputStream.readByte();
						letterSpacing = dataInputStream.readByte();
						// One extra slot lets charOffsets[j + 1] hold the end offset of the last
						// glyph.
						charOffsets[i] = new int[byte1 + 1];
						charAdvances[i] = new byte[byte1 + 1];
						for (int j = 0; j < byte1; ++j) {
							sb.append(dataInputStream.readUTF());
							charAdvances[i][j] = dataInputStream.readByte();
							charOffsets[i][j + 1] = charOffsets[i][j] + charAdvances[i][j];
						}
						dataInputStream.close();
						++fontCount;
					}
					catch (Exception ex) {}
					charSets[i] = sb.toString();
				}
				catch (Exception ex2) {}
			}
			textColor = 16777215;
		}
	}

	public static void drawText(final AbstractGraphics g, final String str, int x, int y, final int anchor) {
		// Draws the string in black at the four diagonal one-pixel offsets to form an outline,
		// then draws it on top in a colour chosen by highlighted, and otherwise by colorLocked.
		if (useDefaultFont) {
			try {
				g.setColor(0);
				g.drawString(str, x - 1, y - 1, anchor);
				g.drawString(str, x + 1, y + 1, anchor);
				g.drawString(str, x + 1, y - 1, anchor);
				g.drawString(str, x - 1, y + 1, anchor);
				final int n2 = colorLocked ? 16777215 : 13421772;
				g.setColor(highlighted ? 16728128 : n2);
				g.drawString(str, x, y, anchor);
			}
			catch (Exception ex) {}
		}
		else {
			// Anchor bit 1 centres horizontally and bit 8 right-aligns, so a 40-pixel string with
			// bit 1 starts 20 pixels left of x. Bits 0x40 and 0x20 do the same vertically using
			// the line height.
			if ((anchor & 0x1) == 0x1) {
				x -= getTextWidth(str) >> 1;
			}
			if ((anchor & 0x8) == 0x8) {
				x -= getTextWidth(str);
			}
			if ((anchor & 0x40) == 0x40) {
				y -= getLineHeight() >> 1;
			}
			if ((anchor & 0x20) == 0x20) {
				y -= getLineHeight();
			}
			// Skips text lying wholly above or below the screen.
			if (getLineHeight() + y < 0 || y >= GameScreen2.screenHeight) {
				return;
			}
			final String upperCase = str.toUpperCase();
			int penX = x;
			for (int i = 0; i < upperCase.length(); ++i) {
				if (upperCase.charAt(i) != ' ') {
					for (int j = 0; j < fontCount; ++j) {
						final int index = charSets[j].indexOf(upperCase.charAt(i));
						if (index != -1) {
							int jitterX;
							int jitterY;
							// Half the time while highlighted, the glyph shifts by -2 to 2 on each
							// axis, since nextInt() % 3 can be negative.
							if (highlighted && GameWorld.random.nextInt() % 2 == 0) {
								jitterX = GameWorld.random.nextInt() % 3;
								jitterY = GameWorld.random.nextInt() % 3;
							}
							else {
								jitterX = 0;
								jitterY = 0;
							}
							// Clips to one glyph cell and draws the whole strip shifted left by
							// the glyph's offset, so only that glyph shows through the clip.
							g.setClip(penX + jitterX, y + jitterY, charAdvances[j][index], fontImages[j].getHeight());
							g.drawImage(fontImages[j], jitterX + penX - charOffsets[j][index], y + jitterY, 20);
							penX += charAdvances[j][index] + letterSpacing;
							break;
						}
					}
				}
				else {
					penX += charAdvances[0][0] + letterSpacing;
				}
			}
			// Restores a full-screen clip so later drawing is not confined to the last glyph.
			g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
			if (!colorLocked) {
				g.setColor(6684672);
				// The line is centred vertically on the text and runs 3 pixels past each end.
				g.drawLine(x - 3, getLineHeight() / 2 + y, getTextWidth(upperCase) + x + 3, getLineHeight() / 2 + y);
			}
		}
	}

	public static void lockColor() {
		colorLocked = true;
	}
	
	public static boolean highlighted = false;
	public static boolean useDefaultFont = false;

}
