/*
 * Starts each test from a fresh host at the main menu (state 3) and stops the game thread after
 * it. The key test checks that down and up move the selection by one row, and that Help (state 4)
 * returns with its row still selected. The touch test checks that a first tap only selects a row
 * and a second opens it, then checks the soft-key bar's quarters.
 */
package com.jalrorel.game.postalbabesmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the main menu by keys and by touch. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private GameHost host;

	@Before
	public void start() {
		host = new GameHost();
		host.toMainMenu();
	}

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void keysMoveTheSelectionAndFireOpensTheItem() {
		int start = MenuList.selectedIndex;
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(start + 1, MenuList.selectedIndex);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(start, MenuList.selectedIndex);
		host.moveTo("Help");
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(GameHost.waitState(4));
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(3));
		assertEquals("Help", MenuList.items[MenuList.selectedIndex]);
	}

	@Test
	public void touchSelectsARowThenConfirmsItAndTheSoftKeyBarQuartersActAsSoftKeys() {
		int about = java.util.Arrays.asList(MenuList.items).indexOf("About");
		// rowY uses MenuList's current layout and scroll, so the tap hits the About row wherever
		// it is drawn.
		host.tap(GameHost.WIDTH / 2, GameHost.rowY(about));
		assertEquals(about, MenuList.selectedIndex);
		// The tap has already held two frames, so a state change would show here.
		assertEquals(3, GameState.screenState);
		host.tap(GameHost.WIDTH / 2, GameHost.rowY(about));
		assertTrue(GameHost.waitState(13));

		// The middle of the soft-key bar does nothing; its left quarter is the left soft key.
		host.tap(GameHost.WIDTH / 2, GameHost.HEIGHT - 5);
		assertEquals(13, GameState.screenState);
		host.tap(10, GameHost.HEIGHT - 5);
		assertTrue(GameHost.waitState(3));
	}
}
