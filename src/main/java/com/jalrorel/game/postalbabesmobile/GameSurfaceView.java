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
		// Type 1 is SurfaceHolder.SURFACE_TYPE_HARDWARE.
		this.holder.setType(1);
		this.graphics = new AndroidGraphics();
	}
	
	private void updateSurfaceSize() {
		this.originX = this.getWidth();
		this.originY = this.getHeight();
		GameScreen curCanvas = AppCtrl.getCurrentCanvas();
		if (curCanvas != null) {
			curCanvas.show();
		}
	}
	
	@Override
	public final void setGameCanvas( GameScreen gameCanvas )
	{
		if(surfaceReady) {
			if(gameCanvas != null) {
				if(!AppCtrl.bStatePause) {
					Canvas unlock = null;
					try {
						unlock = this.holder.lockCanvas();
						if(unlock == null)
							return;

						synchronized(this.holder) {
							unlock.save(Canvas.ALL_SAVE_FLAG);
							unlock.clipRect(0.0f, 0.0f, this.originX, this.originY);
							unlock.translate(0.0f, 0.0f);
							graphics.canvas = unlock;
							gameCanvas.render(this.graphics);
							unlock.restore();
						}
					}
					finally {
						// The canvas is posted back even when rendering throws, so the surface is
						// not left locked.
						if(unlock != null) {
							this.holder.unlockCanvasAndPost(unlock);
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
		// Drawing stays off while the size is updated and the current canvas is redrawn.
		surfaceReady = false;
		updateSurfaceSize();
		surfaceReady = true;
	}
	
	private AndroidGraphics graphics = null;
}
