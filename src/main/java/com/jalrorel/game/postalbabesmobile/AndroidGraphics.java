/*
 * Implements the AbstractGraphics drawing calls on an Android Canvas, using the inherited paint
 * for color and style. The GameImage constructor wraps that image's bitmap in a canvas and saves
 * one state, which setClip returns to each time before clipping. Outline and fill methods set the
 * paint's style before each draw, and the reused Rect and RectF hold coordinates between calls.
 */
package com.jalrorel.game.postalbabesmobile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public final class AndroidGraphics extends AbstractGraphics {
	protected Canvas canvas = null;
	private GameImage image = null;
	private RectF rectF = new RectF();
	private Rect rect = new Rect();

	/**
	 * Leaves canvas null, so it must be assigned before any drawing method runs.
	 */
	public AndroidGraphics(){
		this.image = null;
		this.canvas = null;
	}
	
	public AndroidGraphics(GameImage canvasSource) {
		this.image = canvasSource;
		this.canvas = new Canvas(image.bitmap);
		// Gives setClip's first restore a saved state to return to.
		this.canvas.save();
	}
	
	@Override
	public final void setClip(int x, int y, int width, int height) {
		if(width < 0)
			width = 0;
		if(height < 0)
			height = 0;
		
		// Restoring to the state saved before the last clip discards any earlier clip, so each call
		// sets the clip outright instead of intersecting it; negative sizes become an empty clip.
		canvas.restore();
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
	}
	
	@Override
	public final void drawRoundRect(int theX, int theY, int theWidth, int theHeight, int rt, int rb) {
		// A shape one pixel wide or tall is drawn as a line. Otherwise the right and bottom edges
		// are pulled in by one, so a 10 by 5 outline at 0,0 spans 0..9 and 0..4, and rt and rb
		// become the x and y corner radii.
		if (theWidth == 1 || theHeight == 1) {
			canvas.drawLine(theX, theY, theX + theWidth, theY + theHeight, paint);
		} else {
			rectF.set(theX, theY, theX + theWidth - 1, theY + theHeight - 1);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(rectF, rt, rb, paint);
		}
	}
	
	// anchor bits: 1 = horizontal center, 8 = right, 2 = vertical center, 32 = bottom
	@Override
	public final void drawImage(GameImage img, int x, int y, int anchor) {
		if (img == null)
			throw new NullPointerException("Image is null");
		
		// Horizontal center wins over right when both bits are set. For example, anchor 33 (1|32)
		// puts a 40x20 image given at 100,100 at 80,80.
		x = (anchor & 1) == 1 ? (x - (img.getWidth() >> 1)) : (anchor & 8) == 8 ? (x - img.getWidth()) : x;
		y = (anchor & 2) == 2 ? (y - (img.getHeight() >> 1)) : (anchor & 32) == 32 ? (y - img.getHeight()) : y;
		
		canvas.drawBitmap(img.bitmap, x, y, this.paint);
	}

	// anchor bits: 1 = horizontal center, 8 = right, 64 = vertical center, 32 = bottom
	@Override
	public final void drawString(String str, int x, int y, int anchor) {
    	FontHelper fontHelper = FontHelper.getInstance();
    	// drawText takes y as the baseline, so y is first pushed down by one text height. Anchor
    	// 32 then lifts it back, so with height 25 a y of 100 stays the baseline at 100.
    	y = y + fontHelper.getTextHeight();
    	
    	if ((anchor & 1) == 1) {
    		x = x - (FontHelper.measureWidth(str) >> 1);
    	}
    	
    	if ((anchor & 8) == 8) {
    		x = x - FontHelper.measureWidth(str);
    	}
    	
    	if ((anchor & 64) == 64) {
    		y = y - (fontHelper.getTextHeight() >> 1);
    	}
    	
    	if ((anchor & 32) == 32) {
    		y = y - fontHelper.getTextHeight();
    	}
    	
    	FontHelper.paint.setTextAlign(Paint.Align.LEFT);
    	FontHelper.paint.setColor(paint.getColor());
    	canvas.drawText(str, x, y, FontHelper.paint);
	}
	
	@Override
	public final void drawLine(int x1, int y1, int x2, int y2) {
		if (x1 == x2 && y1 == y2)
			canvas.drawPoint(x1, y1, paint);
		else
			canvas.drawLine(x1, y1, x2, y2, paint);
	}
	
	@Override
	public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		rectF.set(x, y, x + width, y + height);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rectF, 10, 10, paint);
	}
	
	@Override
	public final void fillRect(int x, int y, int width, int height) {
		rect.set(x, y, x + width, y + height);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, paint);
	}
	
	@Override
	public final void drawRect(int x, int y, int width, int height) {
		if (width == 1 || height == 1) {
			canvas.drawLine(x, y, x + width, y + height, paint);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			rect.set(x, y, x + width - 1, y + height - 1);
			canvas.drawRect(rect, paint);
		}
	}
}
