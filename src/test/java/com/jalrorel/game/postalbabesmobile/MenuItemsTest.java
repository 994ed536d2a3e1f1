/*
 * Starts each test at the main menu and checks its other items. Help and About page their text
 * through TextPager (states 4 and 13). Game site and More games start ACTION_VIEW activities and
 * stay at state 3. SMS bonus (states 32 to 34) sends through Robolectric's SmsManager shadow. Exit
 * (state 21) asks first; a yes stores the record file, ends the game thread and finishes the
 * activity. There is no @After: each test stops its own host, and the exit test needs no stop
 * because its thread has already ended.
 */
package com.jalrorel.game.postalbabesmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.KeyEvent;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/** Jobs 11 to 14: help and about, the links, the SMS bonus and the exit, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuItemsTest {
	private GameHost host;

	@Before
	public void start() {
		host = new GameHost();
		host.toMainMenu();
	}

	/**
	 * firstLine is private, so it is read by reflection; it is the index of the top line shown.
	 */
	private static int firstLine() {
		return (Integer) GameHost.read(TextPager.class, "firstLine");
	}

	@Test
	public void helpAndAboutPageTheirTextAndOkReturnsToTheirItem() {
		host.select("Help");
		assertTrue(GameHost.waitState(4));
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// One key moves the page by one line, and up brings it back to 0.
		assertEquals(1, firstLine());
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, firstLine());
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(3));
		assertEquals("Help", MenuList.items[MenuList.selectedIndex]);

		host.select("About");
		assertTrue(GameHost.waitState(13));
		assertTrue(Arrays.asList(TextPager.lines).contains("Version 1.0.3 (LOCAL)"));
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(3));
		assertEquals("About", MenuList.items[MenuList.selectedIndex]);
		// An empty text lays out as no lines.
		TextPager.layout(5, 0, Layout.promptWidth, Layout.promptHeight, "", false, true);
		assertEquals(0, TextPager.lineCount);
		host.stop();
	}

	@Test
	public void gameSiteAndMoreGamesOpenTheBrowser() {
		host.select("Game site");
		// peekNextStartedActivity leaves the intent queued; getNextStartedActivity then takes it,
		// so the second check sees only the More games intent.
		assertTrue(GameHost.waitFor(3000, () -> shadowOf(AppCtrl.appcontrol).peekNextStartedActivity() != null));
		Intent site = shadowOf(AppCtrl.appcontrol).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://127.0.0.1:8080/site", site.getDataString());

		host.select("More games");
		assertTrue(GameHost.waitFor(3000, () -> shadowOf(AppCtrl.appcontrol).peekNextStartedActivity() != null));
		Intent more = shadowOf(AppCtrl.appcontrol).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("http://127.0.0.1:8080/more", more.getDataString());
		assertEquals(3, GameState.screenState);
		host.stop();
	}

	@Test
	public void smsBonusSendsTheMessageThenShowsSmsOkOrSmsFail() {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Kept so the real number can be restored for the successful send below.
		String number = GameState.strings.getString("SMS_NUM");
		// The platform refuses an empty number: the send fails.
		GameState.strings.entries.put("SMS_NUM", "");
		host.select("SMS bonus");
		assertTrue(GameHost.waitState(32));
		assertEquals("Unlock the bonus by sending one SMS. Price: 0.99 EUR",
				String.join(" ", Arrays.copyOf(TextPager.lines, TextPager.lineCount)));
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(34));
		assertEquals("The SMS could not be sent.", TextPager.lines[0]);
		// No message was handed to the shadow, so the failure came before the send.
		assertNull(sms.getLastSentTextMessageParams());
		// altAnims is still true after the failed send and false after the successful one.
		assertTrue(GameState.altAnims);
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(3));

		GameState.strings.entries.put("SMS_NUM", number);
		host.select("SMS bonus");
		assertTrue(GameHost.waitState(32));
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(33));
		assertEquals("5550100", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("PB BONUS", sms.getLastSentTextMessageParams().getText());
		assertFalse(GameState.altAnims);
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(3));
		// The item is disabled: down from Options skips it.
		host.moveTo("Options");
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("Help", MenuList.items[MenuList.selectedIndex]);
		// With the game site row hidden, it is still the bonus item that is disabled.
		GameState.gsiteEnabled = false;
		// Rebuilds menu 0 so the hidden row takes effect before the skip is checked again.
		MenuList.showMenu(0);
		host.moveTo("Options");
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("Help", MenuList.items[MenuList.selectedIndex]);
		host.stop();
	}

	@Test
	public void exitAsksFirstNoReturnsYesSavesAndFinishes() {
		host.select("Exit");
		assertTrue(GameHost.waitState(21));
		// The right soft key answers no.
		host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		assertTrue(GameHost.waitState(3));

		// Deleted first, so its existence afterwards shows that the exit wrote it.
		File record = AppCtrl.context.getFileStreamPath("postal_1.datrms");
		record.delete();
		// Captured before the exit, so the wait below checks this very thread.
		Thread thread = Main.gameThread;
		host.select("Exit");
		assertTrue(GameHost.waitState(21));
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitFor(5000, () -> !thread.isAlive()));
		assertTrue(record.exists());
		assertTrue(AppCtrl.appcontrol.isFinishing());
	}
}
