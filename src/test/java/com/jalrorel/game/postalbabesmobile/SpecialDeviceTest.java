package com.jalrorel.game.postalbabesmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Job 16: the special device (brand SE, model R800) remaps keys per screen and has soft-key icons. */
@RunWith(RobolectricTestRunner.class)
public class SpecialDeviceTest {
	@Test
	public void keysAreRemappedPerScreenAndTheSoftKeyIconsLoad() {
		// The brand and model are set before the host is made, so the game starts as on that
		// device.
		ShadowBuild.setBrand("SEMC");
		ShadowBuild.setModel("R800i");
		GameState.lastMenuIndex = -1; // a first run (the other test may have chosen a language)
		GameHost host = new GameHost();
		assertTrue(GameHost.waitState(35));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Centre confirms the language and leads to the sound question, 11.
		assertTrue(GameHost.waitState(11));
		for (GameImage icon : GameState.softKeyIcons) {
			assertNotNull(icon);
		}
		// Back answers no to the sound question, as the right soft key.
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(GameHost.waitState(3));
		assertFalse(SoundManager.soundEnabled);

		// The Y button does nothing on the main menu; on the high scores it is the left soft key.
		host.moveTo("High scores");
		host.key(KeyEvent.KEYCODE_BUTTON_Y);
		assertEquals(3, GameState.screenState);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(GameHost.waitState(5));
		host.key(KeyEvent.KEYCODE_BUTTON_Y);
		assertTrue(GameHost.waitState(15));
		host.stop();
	}

	@Test
	public void inPlayTheDigitKeypadHidesAfterTenSecondsWithoutInput() {
		ShadowBuild.setBrand("SEMC");
		ShadowBuild.setModel("R800i");
		GameHost host = new GameHost();
		host.toMainMenu();
		host.newGame();
		host.skipDialogue();
		// The ten-second idle limit lies between these: not idle by 8 seconds, idle within 5 more.
		assertFalse(GameHost.waitFor(8000, () -> GameState.inputIdle));
		assertTrue(GameHost.waitFor(5000, () -> GameState.inputIdle));
		// Any touch ends the idle state.
		host.tap(GameHost.WIDTH / 2, GameHost.HEIGHT / 2);
		assertFalse(GameState.inputIdle);
		host.stop();
	}
}
