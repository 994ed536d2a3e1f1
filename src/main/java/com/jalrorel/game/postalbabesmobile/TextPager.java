/*
 * Wraps a string into lines that fit a box and shows them a page at a time, through static state
 * shared by all its methods. layout must run first: it fills lines, sizes the page and scroll
 * thumb, and resets the view to the top. draw renders the visible range with a scroll bar when the
 * text overflows, and nextPage and previousPage slide that range by one line.
 */
package com.jalrorel.game.postalbabesmobile;

public final class TextPager {

	public static void layout(int _x, int _y, int _width, int _height, String _text, boolean _scrollable, boolean _centered) {
		boxX = _x;
		boxY = _y;
		boxWidth = _width;
		boxHeight = _height;
		scrollable = _scrollable;
		centered = _centered;
		selectedLine = -1;
		// Reserves 7 pixels for the bar, which draw places 4 pixels past the text and 3 wide.
		if(scrollable) boxWidth -= 7;
		lineCount = 0;
		int startIdx = 0;
		String remainder = _text;
		// A caret marks a forced line break and is removed from the output.
		while(BitmapFont.getTextWidth(remainder) > boxWidth || remainder.indexOf("^") >= 0) {
			String lineStr;
			if(BitmapFont.getTextWidth(remainder) > boxWidth) {
				startIdx = 0;
				String candidate;
				// Finds the longest prefix narrower than the box: it grows until the width reaches
				// the box, then steps back one character.
				do {
					candidate = remainder.substring(0, startIdx + 1);
					++startIdx;
				} while(BitmapFont.getTextWidth(candidate) < boxWidth);
				--startIdx;
				lineStr = remainder.substring(0, startIdx);
			} else {
				startIdx = remainder.length();
				lineStr = remainder;
			}

			int newlineIdx = lineStr.indexOf("^");
			if(newlineIdx != -1) {
				lines[lineCount] = lineStr.substring(0, newlineIdx);
				++lineCount;
				remainder = remainder.substring(newlineIdx + 1);
			} else if(lineStr.endsWith(" ")) {
				lines[lineCount] = lineStr;
				++lineCount;
				remainder = remainder.substring(startIdx);
			} else if(remainder.length() > startIdx && (remainder.substring(startIdx, startIdx + 1).equals(" ") || remainder.substring(startIdx, startIdx + 1).equals("^"))) {
				lines[lineCount] = lineStr;
				++lineCount;
				if(startIdx + 1 > remainder.length()) {
					remainder = "";
					break;
				}

				remainder = remainder.substring(startIdx + 1);
			} else {
				// Otherwise break at the last space inside the line, dropping that space.
				int spaceIdx = lineStr.lastIndexOf(' ');
				if(spaceIdx != -1) {
					lines[lineCount] = remainder.substring(0, spaceIdx);
					++lineCount;
					remainder = remainder.substring(spaceIdx + 1);
				} else if(remainder.length() > startIdx + 1 && !remainder.substring(startIdx + 1, startIdx + 2).equals(" ") && !remainder.substring(startIdx + 1, startIdx + 2).equals("^") && !remainder.substring(startIdx + 1, startIdx + 2).equals(",") && !remainder.substring(startIdx + 1, startIdx + 2).equals(".")) {
					lines[lineCount] = lineStr + hyphen;
					++lineCount;
					remainder = remainder.substring(startIdx);
				} else if(remainder.length() > startIdx && !remainder.substring(startIdx, startIdx + 1).equals(",") && !remainder.substring(startIdx, startIdx + 1).equals(".")) {
					lines[lineCount] = lineStr.substring(0, lineStr.length() - 1) + hyphen;
					++lineCount;
					remainder = remainder.substring(startIdx - 1);
				} else {
					lines[lineCount] = lineStr.substring(0, lineStr.length() - 2) + hyphen;
					++lineCount;
					remainder = remainder.substring(startIdx - 2);
				}
			}
		}

		if(remainder.length() > 0) {
			lines[lineCount] = remainder;
			++lineCount;
		}

		// Each line takes the font height plus 3 pixels, the same step draw uses; when all lines
		// fit, the bar is switched off.
		linesPerPage = _height / (BitmapFont.getLineHeight() + 3);
		if(linesPerPage >= lineCount) {
			linesPerPage = lineCount;
			scrollable = false;
		}

		firstLine = 0;
		lastLine = firstLine + linesPerPage - 1;
		if(lastLine > lineCount) {
			lastLine = lineCount - 1;
		}

		// Thumb length in proportion to the visible share; for example 5 of 20 lines at height 100
		// gives 25. Empty text has no lines and takes the smallest thumb.
		thumbLength = lineCount == 0 ? 0 : linesPerPage * _height / lineCount;
		if(thumbLength == 0) {
			thumbLength = 1;
		}

		scrolling = false;
	}

	public static void draw(AbstractGraphics _g) {
		int lineY;
		if(scrolling) {
			lineY = boxY + boxHeight / 2 - (lastLine - firstLine + 1) * (BitmapFont.getLineHeight() + 3) / 2;
		} else {
			lineY = boxY;
		}

		for(int line = firstLine; line <= lastLine; ++line) {
			if(centered) {
				BitmapFont.drawText(_g, lines[line], boxX + (boxWidth >> 1), lineY, 17);
			} else {
				BitmapFont.drawText(_g, lines[line], boxX, lineY, 20);
			}

			lineY += BitmapFont.getLineHeight() + 3;
		}

		if(scrollable) {
			_g.setColor(12698049);
			_g.fillRect(boxX + boxWidth + 4, boxY, 3, boxHeight);
			_g.setColor(7798784);
			int thumbY = boxY + firstLine * boxHeight / lineCount;
			_g.fillRect(boxX + boxWidth + 4, thumbY, 3, thumbLength);
		}

	}

	/**
	 * Shows one more line at the bottom and moves the top to keep the page height; returns false
	 * when the last line was already shown.
	 */
	public static boolean nextPage(int _step) {
		boolean moved = true;
		++lastLine;
		if(lastLine >= lineCount) {
			lastLine = lineCount - 1;
			moved = false;
		}

		firstLine = lastLine - linesPerPage + 1;
		if(firstLine < 0) {
			firstLine = 0;
		}

		return moved;
	}

	/**
	 * Mirror of nextPage: one more line at the top, false when already at the first line.
	 */
	public static boolean previousPage(int _step) {
		boolean moved = true;
		--firstLine;
		if(firstLine < 0) {
			firstLine = 0;
			moved = false;
		}

		lastLine = firstLine + linesPerPage - 1;
		if(lastLine > lineCount) {
			lastLine = lineCount - 1;
		}

		return moved;
	}

	public static int lineCount;
	public static int selectedLine;
	public static String[] lines = new String[128];
	public static String hyphen = "-";
	private static int boxX;
	private static int boxY;
	private static int boxWidth;
	private static int boxHeight;
	private static int linesPerPage;
	private static int firstLine;
	private static int lastLine;
	private static boolean scrollable;
	private static int thumbLength;
	public static boolean scrolling;
	private static boolean centered;

}
