/*
 * Surface-backed view that draws a GameScreen on demand. Each setGameCanvas call locks the
 * holder's canvas, points the shared AndroidGraphics at it, lets the screen render, then posts the
 * frame. Surface callbacks record the view size and redraw the current screen.
 */
package com.jalrorel.game.postalbabesmobile;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

public final class GameSurfaceView
	extends GameSurfaceView2 {
	
	public GameSurfaceView(Context context)
	{
		super(context);
		System.currentTimeMillis();
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		this.graphics = new AndroidGraphics();
	}
	
	private void updateSurfaceSize() {
		this.viewWidth = this.getWidth();
		this.viewHeight = this.getHeight();
		GameScreen curCanvas = AppCtrl.getCurrentCanvas();
		if (curCanvas != null) {
			curCanvas.show();
		}
	}
	
	@Override
	public final void setGameCanvas( GameScreen gameCanvas )
	{
		// Drawing is skipped when the surface is not ready, no screen is given, or the app is
		// paused, and nothing is queued for later.
		if(surfaceReady) {
			if(gameCanvas != null) {
				if(!AppCtrl.bStatePause) {
					Canvas canvas = null;
					try {
						canvas = this.holder.lockCanvas();
						// lockCanvas can return null; returning here is harmless because the
						// finally block only unlocks a non-null canvas.
						if(canvas == null)
							return;

						synchronized(this.holder) {
							canvas.save(Canvas.ALL_SAVE_FLAG);
							canvas.clipRect(0.0f, 0.0f, this.viewWidth, this.viewHeight);
							canvas.translate(0.0f, 0.0f);
							// The one graphics wrapper is reused across frames, so it must be
							// pointed at each newly locked canvas before render.
							graphics.canvas = canvas;
							gameCanvas.render(this.graphics);
							canvas.restore();
						}
					}
					finally {
						if(canvas != null) {
							this.holder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
		}
	}
	
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		updateSurfaceSize();
	}
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// surfaceReady stays false during the size update, so a show call that reaches this view
		// then does not draw; drawing is enabled only afterwards.
		surfaceReady = false;
		updateSurfaceSize();
		surfaceReady = true;
	}
	
	private AndroidGraphics graphics = null;
}
