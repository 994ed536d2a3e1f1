/*
 * Checks the local high-score table and the upload to the score server. The first test inserts a
 * score and opens the list (state 5). It checks that the keys move scrollOffset on a short
 * surface, and that the row is still there after a fresh host. The second test starts a stub
 * server as a separate JVM and uploads through the scores menu (states 15 and 16). It then checks
 * the online table, the switch back to local scores, and the error screen (state 17) once the
 * server is gone.
 */
package com.jalrorel.game.postalbabesmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.KeyEvent;

import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: the local high-score table, and the scores menu's upload to the score server. */
@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {
	/** A score enters the table as the level end does it: under the player's name, by insertScore. */
	private static void scoreMade(String name, int score) {
		// Sets the statics that insertScore's row is built from; the assertion fails the test if
		// the score is not accepted.
		GameState.playerName = name;
		GameState.score = score;
		assertTrue(HighScores.insertScore(GameState.score));
	}

	@Test
	public void localTableShowsTheScoreThatMadeItScrollsAndKeepsItAfterARestart() throws Exception {
		// As for an app that targets Android 7 or later, where files may not be opened to other apps.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		GameHost host = new GameHost(300); // a short screen, where the ten rows do not fit
		host.toMainMenu();
		scoreMade("ANNA", 500);
		host.select("High scores");
		assertTrue(GameHost.waitState(5));
		assertEquals("ANNA", HighScores.names[0]);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, GameHost.read(GameState.class, "scrollOffset"));
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, GameHost.read(GameState.class, "scrollOffset"));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(GameHost.waitState(3));
		host.stop();

		// Clearing names drops the in-memory table, so the ANNA row checked after the restart must
		// come from what the first run stored.
		HighScores.names = null;
		host = new GameHost();
		host.toMainMenu();
		assertEquals("ANNA", HighScores.names[0]);
		assertEquals(500, HighScores.scores[0]);
		host.stop();
	}

	@Test
	public void uploadShowsTheServersGlobalTableThenTogglesAndAFailedUploadShowsTheError() throws Exception {
		// Runs the stub as a single source file with the same Java installation as the tests;
		// inheritIO puts its output in the test log.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java")
				.inheritIO().start();
		GameHost host = new GameHost();
		try {
			// The process starts asynchronously: polls for a connection to port 18080 for up to 20
			// s, since an upload made before it listens would take the failure path.
			assertTrue(GameHost.waitFor(20000, () -> {
				try (Socket socket = new Socket("127.0.0.1", 18080)) {
					return true;
				} catch (Exception e) {
					return false;
				}
			}));
			host.toMainMenu();
			scoreMade("BEA", 700);
			host.select("High scores");
			assertTrue(GameHost.waitState(5));
			host.key(KeyEvent.KEYCODE_SOFT_LEFT);
			assertTrue(GameHost.waitState(15));
			host.select("Upload score");
			assertTrue(GameHost.waitState(16));
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertTrue(GameHost.waitState(5));
			assertTrue(GameState.globalScores);
			// The online rows begin with the uploaded name, followed by the Empty filler.
			assertEquals(Arrays.asList("BEA", "Empty"), Arrays.asList(HighScores.onlineNames).subList(0, 2));
			assertEquals(700, HighScores.onlineScores[0]);

			host.key(KeyEvent.KEYCODE_SOFT_LEFT);
			assertTrue(GameHost.waitState(15));
			host.select("Local scores");
			assertTrue(GameHost.waitState(5));
			assertFalse(GameState.globalScores);

			// Waits for the process to end so the port is closed and the next upload fails into
			// state 17, whose confirm returns to the list.
			server.destroy();
			server.waitFor();
			host.key(KeyEvent.KEYCODE_SOFT_LEFT);
			assertTrue(GameHost.waitState(15));
			host.select("Upload score");
			assertTrue(GameHost.waitState(16));
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertTrue(GameHost.waitState(17));
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertTrue(GameHost.waitState(5));
		} finally {
			// Stops the server even when an assertion fails, so the process does not outlive the
			// test; a second destroy on an ended process has no effect.
			server.destroy();
			host.stop();
		}
	}
}
