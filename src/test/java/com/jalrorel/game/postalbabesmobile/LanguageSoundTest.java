/*
 * Drives the first-run screens and the options menu: state 35 lists languages, 11 asks about
 * sound, 3 is the main menu and 23 the options. The first test picks the second language and
 * checks the German texts. It then switches back to English through the options and, after a
 * restart, checks that the stored choice skips the language list. The second test answers yes to
 * sound and checks that clip 0 plays, then toggles it with the first options item.
 */
package com.jalrorel.game.postalbabesmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 and 3: the language menu and the sound switches. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSoundTest {
	@Test
	public void languageMenuAndOptionsReloadTheTextsAndTheChoiceHoldsAfterARestart() {
		// A first run in a new process: no language chosen (an earlier test's statics may hold one).
		GameState.lastMenuIndex = -1;
		GameHost host = new GameHost();
		assertTrue(GameHost.waitState(35));
		assertArrayEquals(new String[] {"English", "Deutsch"}, MenuList.items);
		// Down then fire picks the second entry, Deutsch.
		host.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(GameHost.waitState(11));
		assertEquals("Ton einschalten?", TextPager.lines[0]);
		// The right soft key declines sound, which is why the options later show Sound: off.
		host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		assertTrue(GameHost.waitState(3));
		assertEquals("Neues Spiel", MenuList.items[MenuList.selectedIndex]);

		host.select("Optionen");
		assertTrue(GameHost.waitState(23));
		host.select("Sprache: Deutsch");
		assertTrue(GameHost.waitState(35));
		host.select("English");
		assertTrue(GameHost.waitState(23));
		assertArrayEquals(new String[] {"Sound: off", "Language: English", "Back"}, MenuList.items);
		host.select("Back");
		assertTrue(GameHost.waitState(3));
		// Leaving the options puts the main-menu selection back on the Options row.
		assertEquals("Options", MenuList.items[MenuList.selectedIndex]);
		assertEquals("Exit", MenuList.items[MenuList.items.length - 1]);

		// A restart in a new process, whose statics hold no language: the saved one holds.
		host.stop();
		GameState.lastMenuIndex = -1;
		host = new GameHost();
		// If state 35 never shows before 11, the language came from storage, not from the statics.
		assertTrue(GameHost.statesUntil(11).indexOf(35) < 0);
		assertEquals("Enable sound?", TextPager.lines[0]);
		host.stop();
	}

	@Test
	public void theSoundQuestionAndTheOptionsItemSwitchTheClipsOnAndOff() {
		// A first run, as above.
		GameState.lastMenuIndex = -1;
		GameHost host = new GameHost();
		assertTrue(GameHost.waitState(35));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(GameHost.waitState(11));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(GameHost.waitState(3));
		assertTrue(SoundManager.soundEnabled);
		// Polled, because playback starts on the game thread; waitFor also idles the main looper
		// that the player's events are posted to.
		assertTrue(GameHost.waitFor(3000, () -> GameHost.clip(0).isPlaying()));

		host.select("Options");
		assertTrue(GameHost.waitState(23));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("Sound: off", MenuList.items[0]);
		assertFalse(SoundManager.soundEnabled);
		// Checked at once: switching sound off stops the clip within the fire key's two held
		// frames, while switching it on is polled below.
		assertFalse(GameHost.clip(0).isPlaying());
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("Sound: on", MenuList.items[0]);
		assertTrue(GameHost.waitFor(3000, () -> GameHost.clip(0).isPlaying()));
		host.stop();
	}
}
