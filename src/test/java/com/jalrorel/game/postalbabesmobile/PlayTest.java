package com.jalrorel.game.postalbabesmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.os.Build;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5, 6, 7 and 15: a new game, play in level 1, the pause and the key codes. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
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
	public void newGameTakesTheDifficultyAndTheNameThenLoadsTheFirstLevel() {
		host.toDifficulty();
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(GameHost.waitState(14));
		assertEquals(1, GameState.skillLevel);
		assertEquals("DESI", GameState.playerName);

		host.keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, GameState.cursorRow);
		assertEquals(1, GameState.cursorCol);
		// Row 1, column 1 is alphabet index charsPerRow + 1; with 6 a row that is index 7, the H.
		String letter = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(GameState.charsPerRow + 1, GameState.charsPerRow + 2);
		// Five presses against four free places: the fifth letter must be refused at the 8-letter
		// limit.
		for (int i = 0; i < 5; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
		assertEquals("DESI" + letter + letter + letter + letter, GameState.playerName); // 8 at most
		for (int i = 0; i < 8; i++) {
			host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		}
		assertEquals("", GameState.playerName);
		assertEquals(3, GameState.cursorCol); // on the last letter deleted, the D
		// From column 3 to 2, so an empty name takes the C.
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);

		// Down and up go apart so the states on the way to 8 are recorded while the key is held.
		host.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
		List<Integer> seen = GameHost.statesUntil(8);
		host.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SOFT_LEFT));
		assertEquals("C", GameState.playerName); // an empty name takes the letter under the cursor
		assertTrue("loading before ready: " + seen, seen.contains(7));
		assertEquals(-1, GameState.levelIndex);
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(6));
		assertEquals(0, GameWorld.playerObject.serial);
	}

	@Test
	public void playWalksByKeysAndTouchShowsTheHudAndRunsTheLevelsDialogueBubbleAndParticles() {
		host.newGame();
		// The partner's script opens the dialogue: three entries, the heroine first.
		assertTrue(GameHost.waitState(30));
		assertEquals(3, GameState.textSequence.length);
		assertEquals(GameWorld.playerObject.serial, GameState.textSequence[0][0]);
		host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		assertEquals(1, GameState.textIndex);
		host.tapBubbleOk(false); // the partner speaks in the lower bubble
		assertEquals(2, GameState.textIndex);
		host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		assertTrue(GameHost.waitState(6));

		// HUD: health bar, hostage icon and countdown box in the placeholder art's colours.
		int[] bar = AnimationPlayer.getFrameBounds(2, 8);
		// The mask drops the alpha byte so only RGB is compared; the point is the bar's centre
		// from its x, y, width and height.
		assertEquals(0xE02020, host.frame.getPixel(bar[0] + bar[2] / 2, bar[1] + bar[3] / 2) & 0xFFFFFF);
		assertEquals(0xF080C0, host.frame.getPixel(GameWorld.hudIconX - 7, GameWorld.hudTopY - 7) & 0xFFFFFF);
		assertEquals(0x705010, host.frame.getPixel(GameState.timerTextX - 20, GameState.timerTextY) & 0xFFFFFF);
		// Read before a half-second wait, by which the countdown must have gone down.
		int countdown = GameWorld.timerObject.values[14];
		GameHost.pause(500);
		assertTrue(GameWorld.timerObject.values[14] < countdown);

		int x = GameWorld.playerObject.posX;
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(GameWorld.playerObject.posX > x);
		x = GameWorld.playerObject.posX;
		host.digit(4);
		assertTrue(GameWorld.playerObject.posX < x);

		// Freeing the first hostage emits sparks, drawn in the particle colours 4 and 5.
		assertFalse(host.shows(GameConstants.colors[4], GameConstants.colors[5]));
		host.press(KeyEvent.KEYCODE_DPAD_RIGHT, true);
		// values[11] is 1 once the first hostage is freed and 3 at the exit.
		assertTrue(GameHost.waitFor(10000, () -> GameWorld.timerObject.values[11] == 1));
		assertTrue(GameHost.waitFor(2000, () -> host.shows(GameConstants.colors[4], GameConstants.colors[5])));
		List<Integer> seen = host.walkToExit();
		assertFalse("the trial check keeps out of play: " + seen, seen.contains(13));
		assertEquals(3, GameWorld.timerObject.values[11]);

		// The exit's bubble goes on by touch only once its text is fully shown.
		host.tapBubbleOk(true);
		assertEquals(29, GameState.screenState);
		// Two seconds let the text show in full, so the second tap is taken.
		GameHost.pause(2000);
		host.tapBubbleOk(true);
		assertTrue(GameHost.waitState(9));
	}

	@Test
	public void playDrawsWhereTheCanvasTakesOnlyIntersectingClips() throws Exception {
		// As for an app that targets Android 9 or later: clipRect refuses Region.Op.REPLACE.
		Method target = Canvas.class.getDeclaredMethod("setCompatibilityVersion", int.class);
		target.setAccessible(true);
		// The static version is saved and set back in finally, so later tests in the same process
		// draw as before.
		int before = (Integer) GameHost.read(Canvas.class, "sCompatibilityVersion");
		target.invoke(null, Build.VERSION_CODES.P);
		try {
			host.newGame();
			host.skipDialogue();
			int drawn = host.frames;
			// More than five new frames show that drawing goes on under the refused clips.
			assertTrue(GameHost.waitFor(2000, () -> host.frames > drawn + 5));
			assertEquals(6, GameState.screenState);
			assertEquals(0x705010, host.frame.getPixel(GameState.timerTextX - 20, GameState.timerTextY) & 0xFFFFFF);
		} finally {
			target.invoke(null, before);
		}
	}

	@Test
	public void aScriptsLineSteppingEndsOnTheLinesEndPoint() throws Exception {
		// push the point 0,0 and the line 0,0 to 10,2; prepare (-4); push 10 steps; step (-3); end
		byte[] script = {18, 0, 0, 18, 0, 0, 18, 0, 0, 18, 0, 0, 18, 0, 10, 18, 0, 2, -4, 18, 0, 10, -3, 57};
		Field code = GameWorld.class.getDeclaredField("scriptCode");
		Field top = GameWorld.class.getDeclaredField("stackTop");
		code.setAccessible(true);
		top.setAccessible(true);
		Object levelCode = code.get(null);
		// The code and the stack top are static; both are restored so the level's own scripts run
		// as before.
		int base = top.getInt(null);
		code.set(null, script);
		try {
			GameWorld.runScript(0, null);
		} finally {
			code.set(null, levelCode);
			top.setInt(null, base);
		}
		int[] stack = (int[]) GameHost.read(GameWorld.class, "stack");
		assertEquals(10, stack[base]);
		assertEquals(2, stack[base + 1]);
	}

	@Test
	public void aBoxPastASlopesLowEndMeetsTheSlopeAtItsBottomEdge() throws Exception {
		// a slope 100 wide at 1000,100, falling 50 from its left end to its right end
		Actor slope = new Actor();
		slope.sweepMode = 1;
		slope.posX = 1000;
		slope.posY = 100;
		slope.bounds = new int[] {0, 0, 100, 50};
		// a box from x 1050 to 1150, past the right end, reaching 10 below the bottom edge
		assertEquals(1, SweepCollider.sweep(1050, 90, 1150, 160, slope));
		// The slope's bottom edge is at 100 + 50 = 150; the box reaches 160, so 10 past it.
		assertEquals(10, SweepCollider.sweepDistance);

		// a box 20 by 30 whose right edge is past the right end is set on top of it
		Actor box = new Actor();
		box.bounds = new int[] {0, 0, 20, 30};
		box.posX = 1090;
		box.speedX = -2; // not attached on the last frame, so it is not pushed away
		Method attach = GameWorld.class.getDeclaredMethod("attach", Actor.class, Actor.class, int.class, boolean.class);
		attach.setAccessible(true);
		assertEquals(true, attach.invoke(null, slope, box, 1, true));
		// A posY of 119 puts the 30-high box's bottom at 149, one above the bottom edge at 150.
		assertEquals(150 - 30 - 1, box.posY);
	}

	@Test
	public void leftSoftKeyPausesPlayAndThePausedActivityShowsThePauseScreen() {
		host.newGame();
		host.skipDialogue();
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(26));
		boolean sound = SoundManager.soundEnabled;
		host.select(MenuList.items[0]);
		assertEquals(!sound, SoundManager.soundEnabled);
		host.select("Back");
		assertTrue(GameHost.waitState(6));

		// Pausing the activity moves play to the pause screen, 25; the left soft key then goes
		// back to play.
		host.controller.pause();
		assertEquals(25, GameState.screenState);
		host.controller.resume();
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(6));

		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(26));
		host.select("Abort level");
		assertTrue(GameHost.waitState(27));
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(3));
	}

	@Test
	public void keyCodesRefillHealthShowTheKeyStatesAndLoadALevel() {
		host.newGame();
		host.skipDialogue();
		// Health below full, so the refill code's 101 can be seen.
		GameWorld.playerObject.values[0] = 40; // as after a hit: these levels hold no enemies
		for (int d : new int[] {6, 6, 3, 3, 2, 8, 4}) {
			host.digit(d);
		}
		assertTrue(GameHost.waitFor(1000, () -> GameWorld.playerObject.values[0] == 101));
		for (int d : new int[] {3, 3, 3, 3, 6, 2, 3}) {
			host.digit(d);
		}
		assertTrue(KeyState.cheatEntered);
		assertTrue(KeyState.cheatText.matches("[01]{4}"));

		for (int d : new int[] {7, 8, 6, 0, 3}) {
			host.digit(d);
		}
		assertTrue(GameHost.waitState(8));
		assertEquals(1, GameState.levelIndex); // level 3: level2.dat
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(30));
		assertEquals(120, GameState.textSequence[0][1]); // STR120: level2.dat's first line
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(6));
	}
}
