package com.jalrorel.game.postalbabesmobile;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game in Robolectric, as the README shows; not a test (surefire does not pick it up
 * by default). Run with mvn test -Dtest=GameStart -Dsteps="DPAD_DOWN,DPAD_CENTER,tap:240:400,wait:500".
 * A step is a key name (KeyEvent.KEYCODE_ without its prefix), down:KEY and up:KEY (a key held
 * between them), tap:x:y or wait:ms. Each screen
 * the game shows and each step's result is saved as a PNG under target/frames/.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	private int shot;
	/**
	 * -1 matches no state, so the first state is always saved.
	 */
	private int lastState = -1;

	@Test
	public void start() {
		GameHost host = new GameHost();
		watch(host, 8000);
		String steps = System.getProperty("steps", "");
		// An empty steps property splits into one empty step, which is skipped.
		for (String step : steps.split(",")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			// An unknown key name gives KEYCODE_UNKNOWN, which is still sent.
			String[] part = step.split(":");
			if (part[0].equals("tap")) {
				host.tap(Integer.parseInt(part[1]), Integer.parseInt(part[2]));
			} else if (part[0].equals("down") || part[0].equals("up")) {
				host.press(KeyEvent.keyCodeFromString("KEYCODE_" + part[1]), part[0].equals("down"));
			} else if (part[0].equals("wait")) {
				watch(host, Long.parseLong(part[1]));
			} else {
				host.key(KeyEvent.keyCodeFromString("KEYCODE_" + part[0]));
			}
			// Each step gets 300 ms of watching before its own frame is saved.
			watch(host, 300);
			save(host, step.replace(':', '_'));
		}
		host.stop();
	}

	/** Saves a frame each time the screen state changes, for ms milliseconds. */
	private void watch(GameHost host, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (GameState.screenState != lastState) {
				lastState = GameState.screenState;
				// Waits 300 ms so the new screen has been drawn before it is saved.
				GameHost.pause(300);
				save(host, "state" + lastState);
			}
			GameHost.pause(20);
		}
	}

	private void save(GameHost host, String name) {
		// The running number keeps the files in order, e.g. start-03-DPAD_DOWN.
		String file = String.format("start-%02d-%s", shot++, name);
		host.save(file);
		System.out.println("saved target/frames/" + file + ".png (state " + GameState.screenState + ")");
	}
}
