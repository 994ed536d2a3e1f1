/*
 * Drives a first launch through GameHost: states 1 and 2 must come before the language menu (35),
 * the game thread must run and keep drawing, and two centre presses must pass the sound question
 * (11) to the main menu (3) with sound on.
 */
package com.jalrorel.game.postalbabesmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the start, from the launcher activity to the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstRunShowsSplashLogoLanguageSoundQuestionAndMainMenu() {
		GameHost host = new GameHost();
		List<Integer> seen = GameHost.statesUntil(35);
		assertTrue("logo then splash before the language menu: " + seen,
				seen.indexOf(1) >= 0 && seen.indexOf(1) < seen.indexOf(2) && seen.indexOf(2) < seen.indexOf(35));
		assertTrue(Main.gameThread.isAlive());
		assertSame(Main.screen, AppCtrl.getCurrentCanvas());
		// The frame count is taken after the state wait, so only frames drawn later within two
		// seconds pass.
		int drawn = host.frames;
		assertTrue(GameHost.waitFor(2000, () -> host.frames > drawn));

		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(GameHost.waitState(11));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(GameHost.waitState(3));
		assertTrue(SoundManager.soundEnabled);
		assertEquals("New game", MenuList.items[MenuList.selectedIndex]);
		host.stop();
	}
}
