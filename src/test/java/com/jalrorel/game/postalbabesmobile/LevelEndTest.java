package com.jalrorel.game.postalbabesmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 8 and 9: the level's end (results, game over, the ending) and resuming after a restart. */
@RunWith(RobolectricTestRunner.class)
public class LevelEndTest {
	private GameHost host;

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void exitShowsResultsThenTheNextLevelCountdownEndsTheGameAndTheLastLevelShowsTheEnding() {
		host = new GameHost();
		host.toMainMenu();
		host.newGame();
		host.skipDialogue();
		host.walkToExit();
		host.key(KeyEvent.KEYCODE_SOFT_LEFT); // closes the bubble at once
		assertTrue(GameHost.waitState(9));

		// The rows count up one after the other; the first right soft key only ends the counting.
		assertTrue(GameHost.waitFor(3000, () -> GameState.pageIndex > 0));
		assertFalse(GameState.pageDone);
		host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		assertTrue(GameState.pageDone);
		// After the skip every row is shown, and pageIndex stands at the last one.
		assertEquals(GameState.lineIndex - 1, GameState.pageIndex);
		// The row whose target is -1 is the coefficient, and its score equals the skill level.
		int coefficient = java.util.Arrays.stream(GameState.levelTargets).boxed().toList().indexOf(-1);
		assertTrue(coefficient >= 0 && coefficient < GameState.lineIndex);
		assertEquals(GameState.skillLevel, GameState.levelScores[coefficient]);
		int score = GameState.score;
		assertTrue(score > 0);
		host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		assertTrue(GameHost.waitState(8));
		assertEquals(0, GameState.levelIndex); // the next level, level1.dat

		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		host.skipDialogue();
		GameWorld.timerObject.values[14] = 1; // the countdown runs out
		// 10 is the game-over screen.
		assertTrue(GameHost.waitState(10));
		// Two right soft keys go past the results to the scores.
		host.keys(KeyEvent.KEYCODE_SOFT_RIGHT, KeyEvent.KEYCODE_SOFT_RIGHT);
		assertTrue(GameHost.waitState(5)); // the score made the table
		assertEquals(score, HighScores.scores[0]);
		host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		// 31 offers to play again.
		assertTrue(GameHost.waitState(31));
		host.key(KeyEvent.KEYCODE_SOFT_LEFT); // play again
		assertTrue(GameHost.waitState(8));

		// The level code takes the game to the last level, level21.dat.
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		host.skipDialogue();
		// Each digit is tapped on the keypad shown in play.
		for (int d : new int[] {7, 8, 6, 2, 2}) {
			host.digit(d);
		}
		assertTrue(GameHost.waitState(8));
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		host.skipDialogue();
		host.walkToExit();
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(9));
		assertEquals(21, GameState.levelIndex);
		host.keys(KeyEvent.KEYCODE_SOFT_RIGHT, KeyEvent.KEYCODE_SOFT_RIGHT);
		assertTrue(GameHost.waitState(5));
		host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		// 24 is the ending; the left soft key leaves it for the main menu.
		assertTrue(GameHost.waitState(24));
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(3));
	}

	@Test
	public void resumeAfterARestartContinuesTheSavedLevelWithTheCarriedStats() {
		host = new GameHost();
		host.toMainMenu();
		host.newGame();
		host.skipDialogue();
		for (int d : new int[] {7, 8, 6, 0, 4}) {
			host.digit(d);
		}
		assertTrue(GameHost.waitState(8));
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		host.skipDialogue();
		host.walkToExit(); // level3.dat, whose exit continues into level4.dat
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		host.skipDialogue(); // level4.dat's, straight after the bubble
		assertEquals(3, GameState.levelIndex);
		assertEquals(4, GameWorld.timerObject.values[11]); // freed in the first part
		host.stop();

		// A new process: only the game's files are left.
		GameState.levelIndex = -1;
		// These statics would otherwise carry into the next host and hide whether the save was
		// read.
		GameState.levelsThisRun = 0;
		GameState.hostagesSaved = 0;
		GameState.hostageTotal = 0;
		host = new GameHost();
		host.toMainMenu();
		assertEquals("Resume", MenuList.items[MenuList.selectedIndex]);
		// New game over the saved game asks first (job 14); no keeps it.
		host.select("New game");
		assertTrue(GameHost.waitState(22));
		host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		assertTrue(GameHost.waitState(3));
		host.moveTo("Resume");
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		java.util.List<Integer> seen = GameHost.statesUntil(30);
		assertFalse("a continued part starts without the ready screen: " + seen, seen.contains(8));
		assertEquals(3, GameState.levelIndex);
		assertEquals(4, GameWorld.timerObject.values[11]);
		assertEquals(4 + 4, GameWorld.timerObject.values[10]);
		host.key(KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue(GameHost.waitState(6));
	}
}
