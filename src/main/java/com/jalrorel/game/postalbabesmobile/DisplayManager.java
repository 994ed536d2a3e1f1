package com.jalrorel.game.postalbabesmobile;

public final class DisplayManager {

	private static DisplayManager instance = null;

	public static DisplayManager getInstance () {
		if (instance == null) {
			instance = new DisplayManager();
		}
		return instance;
	}

	/**
	 * Hides the old screen before switching and shows the current one after. currentCanvas is only
	 * replaced by a GameScreen, so a plain Displayable leaves the old canvas in place.
	 */
	public static void setDisplayable(Displayable d) {
		final GameScreen oldDisplayable = AppCtrl.getCurrentCanvas();
		if (oldDisplayable != null) {
			oldDisplayable.onHide();
		}
		
		AppCtrl.currentDisplayable = d;

		if (d != null && d instanceof GameScreen) {
			AppCtrl.currentCanvas = (GameScreen)d;
		}
		
		if (AppCtrl.getCurrentCanvas() != null) {
			AppCtrl.getCurrentCanvas().onShow();
		}
	}
}
