/*
 * Base for drawable game screens: subclasses supply render, show passes the screen to the active
 * view to draw it, and the empty input and visibility hooks are optional overrides.
 */
package com.jalrorel.game.postalbabesmobile;

public abstract class GameScreen extends Displayable {

	protected abstract void render(AbstractGraphics graphics);

	public final void show() {
		if (AppCtrl.midletview != null) {
			AppCtrl.midletview.setGameCanvas(this);
		}
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void onShow() {
	}

	protected void onHide() {
	}
}
