/*
 * Forms the base SurfaceView that turns Android key and touch events into game key codes and
 * pointer calls on the current GameScreen from AppCtrl. The constructor makes the view focusable
 * and registers it for surface callbacks, and surfaceDestroyed clears surfaceReady. Events with no
 * current screen, and keys missing from the map, fall through to default view handling. Each
 * dispatch sleeps briefly on the calling thread, which slows the rate of event delivery.
 */
package com.jalrorel.game.postalbabesmobile;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class GameSurfaceView2 extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Holds the last touch-down or last reported move position; later moves are measured from it.
	 */
	private int pointerX, pointerY;
	
	protected SurfaceHolder holder;
	
	public int viewWidth = 0, viewHeight = 0;
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder){
		this.surfaceReady = false;
	}

	// Android key code -> game key code
	private final int[][] keyMap = { { KeyEvent.KEYCODE_DPAD_CENTER, 8 }, { KeyEvent.KEYCODE_DPAD_UP, 1 }, { KeyEvent.KEYCODE_DPAD_DOWN, 6 }, { KeyEvent.KEYCODE_DPAD_LEFT, 2 }, { KeyEvent.KEYCODE_DPAD_RIGHT, 5 },

	{ KeyEvent.KEYCODE_SOFT_LEFT, -6 }, { KeyEvent.KEYCODE_1, -6 }, { KeyEvent.KEYCODE_1, -6 }, { KeyEvent.KEYCODE_SOFT_RIGHT, -7 }, { KeyEvent.KEYCODE_0, -7 },
			{ KeyEvent.KEYCODE_0, -7 },

	{ KeyEvent.KEYCODE_Q, 1 }, { KeyEvent.KEYCODE_A, 6 }, { KeyEvent.KEYCODE_O, 2 }, { KeyEvent.KEYCODE_P, 5 },

	{ KeyEvent.KEYCODE_ENTER, 8 }, { KeyEvent.KEYCODE_SPACE, 8 },

	{ KeyEvent.KEYCODE_BACK, 1048570 }, { KeyEvent.KEYCODE_MENU, 1048571 },

	{ KeyEvent.KEYCODE_STAR, 42 }, { KeyEvent.KEYCODE_8, 42 },

	{ KeyEvent.KEYCODE_POUND, 35 }, { KeyEvent.KEYCODE_3, 35 },

	{ KeyEvent.KEYCODE_BUTTON_START, 108 }, { KeyEvent.KEYCODE_BUTTON_Y, 100 }, };

	public boolean surfaceReady = false;

	final public boolean dispatchKeyEvent(KeyEvent event) {

		boolean res = false;
		// Auto-repeat events are consumed without reaching the game, so a held key gives a single
		// press.
		if (event.getRepeatCount() > 0) {
			res = true;

		} else {
			int keyCode = event.getKeyCode();
			int action = event.getAction();
			if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP) {
				int mappedKey = -1;

				final GameScreen canvas = AppCtrl.getCurrentCanvas();

				if (canvas != null) {

					int i = 0;
					// Stops at the first match, so several Android keys can share one game code;
					// for example, DPAD_UP and Q both give 1.
					while (i < keyMap.length && mappedKey == -1) {
						if (keyMap[i][0] == keyCode) {
							mappedKey = keyMap[i][1];
						}
						i++;
					}

					if (mappedKey != -1) {

						if (action == KeyEvent.ACTION_DOWN) {
							canvas.keyPressed(mappedKey);
						} else {
							canvas.keyReleased(mappedKey);
						}

						res = true;

						try {
							Thread.sleep(30);
						} catch (Exception e) {
						}

					}

				}

			}
		}

		if (!res) {

			try {
				Thread.sleep(30);
			} catch (Exception e) {
			}

			res = super.dispatchKeyEvent(event);
		}

		return res;
	}

	private int moveCount = 0;

	public GameSurfaceView2(Context context) {
		super(context);

		setFocusable(true);
		setFocusableInTouchMode(true);

		holder = getHolder();

		holder.addCallback(this);
	}

	public abstract void setGameCanvas(GameScreen canvas);

	final public boolean dispatchTouchEvent(MotionEvent event) {

		boolean res = false;

		int action = event.getAction();

		if (action == MotionEvent.ACTION_MOVE) {

			if (moveCount++ > 100) {
				SystemClock.sleep(60);
				return true;
			} else {
				moveCount = 0;
			}
			
		}

		final GameScreen canvas = AppCtrl.getCurrentCanvas();

		if (canvas != null) {
			
			// Touch down is reported through pointerReleased, and touch up clears the stored point
			// and calls onShow. Actions not listed here return false without default handling.
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					pointerX = (int)event.getX();
					pointerY = (int)event.getY();
					canvas.pointerReleased(pointerX, pointerY);
					res = true;
				break;
				case MotionEvent.ACTION_UP:
					pointerX = 0;
					pointerY = 0;
					float x = event.getX();
					float y = event.getY();
					canvas.onShow();
					res = true;
				break;
				
				case MotionEvent.ACTION_MOVE:
					int x_ = (int)event.getX();
					int y_ = (int)event.getY();
					
					// only report moves of more than 20 pixels
					if (Math.abs(x_ - pointerX) > 20 || Math.abs(y_ - pointerY) > 20) {
						// For example, from 100,100 a move to 115,121 passes on the y axis and
						// becomes the new reference point.
						pointerX = x_;
						pointerY = y_;
						canvas.pointerPressed(pointerX, pointerY);
					}
					// Together with the 10 ms sleep below, each handled move takes 60 ms on the
					// dispatching thread.
					SystemClock.sleep(50);
					res = true;
					break;
				
			}
			SystemClock.sleep(10);

		} else {
			SystemClock.sleep(60);
			res = super.dispatchTouchEvent(event);
		}

		return res;
	}

}
