package com.jalrorel.game.postalbabesmobile;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: an exception in a tick shows the error screen, and the game thread goes on. */
@RunWith(RobolectricTestRunner.class)
public class ErrorScreenTest {
	@Test
	public void anExceptionInATickShowsItsTextAndTheThreadGoesOn() {
		GameHost host = new GameHost();
		host.toMainMenu();
		// The texts are gone: the next menu tick that needs them throws.
		GameState.strings = null;
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// 28 is the error screen, and debugText holds the exception's text.
		assertTrue(GameHost.waitState(28));
		assertTrue(GameState.debugText, GameState.debugText.startsWith("java.lang.NullPointerException"));
		int drawn = host.frames;
		// New frames after the error show the loop outlived the exception.
		assertTrue(GameHost.waitFor(2000, () -> host.frames > drawn + 5));
		assertTrue(Main.gameThread.isAlive());
		host.stop();
	}
}
