package com.jalrorel.game.postalbabesmobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run in Robolectric, as a device does it: a surface whose canvas is a
 * bitmap, the surface callbacks, keys and taps sent to the game's view, and frames saved as PNG.
 */
final class GameHost implements SurfaceHolder {
	/**
	 * A portrait phone screen; the tests tap in these coordinates.
	 */
	static final int WIDTH = 480;
	static final int HEIGHT = 800;

	/**
	 * The surface's pixels; save and shows read them under the host's lock.
	 */
	final Bitmap frame;
	final ActivityController<AppCtrl> controller;
	final GameSurfaceView view;
	/** How many frames the game has drawn. */
	volatile int frames;

	GameHost() {
		this(HEIGHT);
	}

	/** Launches AppCtrl and gives its view a surface, then resumes it: the game thread starts. */
	GameHost(int height) {
		frame = Bitmap.createBitmap(WIDTH, height, Bitmap.Config.ARGB_8888);
		// Robolectric's MediaPlayer plays only the sources it is told of: every clip lasts 200 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// A new start begins at screen 0; the statics may still hold an earlier run's screen.
		GameState.screenState = 0;
		// Only create and start here: resume must wait until the view has this holder and a size.
		controller = Robolectric.buildActivity(AppCtrl.class).create().start();
		view = AppCtrl.midletview;
		// The view draws through this holder, so lockCanvas hands it the frame bitmap.
		view.holder = this;
		view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, WIDTH, height);
		// Created, then changed with its size, in the order a real surface gives them.
		view.surfaceCreated(this);
		view.surfaceChanged(this, PixelFormat.RGBA_8888, WIDTH, height);
		// onResume sets Main's state to 1, which starts the game.
		controller.postCreate(null).resume();
	}

	/** Waits up to ms for the condition; true when it held. */
	static boolean waitFor(long ms, BooleanSupplier condition) {
		// Wall-clock time, since the game thread runs in real time, not on Robolectric's clock.
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			// A condition that already holds returns at once, without idling the looper.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// The main thread runs what the game posts to it (MediaPlayer's events), as on a device.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			pause(20);
		}
		return true;
	}

	/** A real pause: Robolectric's SystemClock.sleep only moves its own clock. */
	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt fails the test rather than cutting the wait short.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Waits up to 15 s; false if the state never showed.
	 */
	static boolean waitState(int state) {
		return waitFor(15000, () -> GameState.screenState == state);
	}

	/** The screen states the game passes through until it shows the given one (15 s at most). */
	static java.util.List<Integer> statesUntil(int state) {
		java.util.List<Integer> seen = new java.util.ArrayList<>();
		waitFor(15000, () -> {
			int now = GameState.screenState;
			// Adds a state only when it differs from the last one, so a state left and entered
			// again appears twice.
			if (seen.isEmpty() || seen.get(seen.size() - 1) != now) {
				seen.add(now);
			}
			return now == state;
		});
		return seen;
	}

	/** From the first-run questions or a menu screen on to the main menu. */
	void toMainMenu() {
		// 35 is the language menu, 11 the sound question and 3 the main menu.
		waitFor(15000, () -> GameState.screenState == 35 || GameState.screenState == 11
				|| GameState.screenState == 3);
		if (GameState.screenState == 35) {
			key(KeyEvent.KEYCODE_DPAD_CENTER);
			waitState(11);
		}
		if (GameState.screenState == 11) {
			// The right soft key answers the sound question with no.
			key(KeyEvent.KEYCODE_SOFT_RIGHT);
		}
		waitState(3);
	}

	/** The middle of a visible menu row, as MenuList lays it out. */
	static int rowY(int index) {
		// E.g. topY 100, index 2, firstVisible 0, rowHeight 40, rowGap 10: 100 + 2 * 50 + 20 =
		// 220.
		return MenuList.topY + (index - MenuList.firstVisible) * (MenuList.rowHeight + MenuList.rowGap)
				+ MenuList.rowHeight / 2;
	}

	/** Holds for two frames of the game, as a finger does, so that a game tick sees the press. */
	private void hold() {
		int drawn = frames;
		// Gives up after 3 s, so a stalled game does not hang the press.
		waitFor(3000, () -> frames >= drawn + 2);
	}

	/** One press and release of an Android key. */
	void key(int keyCode) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		hold();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		hold();
	}

	void keys(int... keyCodes) {
		for (int keyCode : keyCodes) {
			key(keyCode);
		}
	}

	/** A tap: touch down and up at the point. */
	void tap(int x, int y) {
		long now = SystemClock.uptimeMillis();
		// The up event is stamped 100 ms after the down, a short tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		hold();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
		hold();
	}

	/** Saves the last frame drawn as target/frames/name.png. */
	void save(String name) {
		File dir = new File("target/frames");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			synchronized (this) {
				// PNG is lossless; the quality 100 is ignored.
				frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Ends the game thread as the exit does and waits for it. */
	void stop() {
		Thread thread = Main.gameThread;
		// The join waits 10 s at most; an interrupt, or a thread still alive after that, just
		// returns.
		Main.running = false;
		if (thread != null) {
			try {
				thread.join(10000);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public Canvas lockCanvas() {
		// Each lock counts as a frame, and every lock draws onto the same bitmap, so a frame
		// starts from the last one's pixels.
		frames++;
		return new Canvas(frame);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		// The dirty rectangle is ignored; the whole bitmap is handed out.
		return lockCanvas();
	}

	/**
	 * Nothing to post: the drawing went straight into the frame bitmap.
	 */
	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
	}

	@Override
	public Rect getSurfaceFrame() {
		// Uses the bitmap's height, which the short-screen constructor sets.
		return new Rect(0, 0, WIDTH, frame.getHeight());
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public Surface getSurface() {
		return null;
	}

	/** In a menu, moves down to the item with the text. */
	void moveTo(String item) {
		// At most one press per item, so a text that is not there ends after one pass instead of
		// looping.
		for (int i = 0; i < MenuList.items.length && !MenuList.items[MenuList.selectedIndex].equals(item); i++) {
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
	}

	/** In a menu, moves down to the item with the text and fires it. */
	void select(String item) {
		moveTo(item);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** A private static field of the game, as the screen shows it (e.g. TextPager's first line). */
	static Object read(Class<?> owner, String name) {
		try {
			// getDeclaredField sees only fields owner itself declares; the null target reads a
			// static.
			java.lang.reflect.Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The game's sound clip i (GameState's SoundManager). */
	static SoundPlayer clip(int i) {
		// Throws NullPointerException while soundManager is still null.
		return ((SoundManager) read(GameState.class, "soundManager")).clips[i];
	}

	/** Presses (down) or lets go of an Android key, as a finger held on it does. */
	void press(int keyCode, boolean down) {
		view.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode));
		hold();
	}

	/** Taps the middle of the digit keypad's button for the digit (shown in play). */
	void digit(int d) {
		// n is the button index for digit d, e.g. d = 8 gives n = 0.
		int n = "8147023695".indexOf('0' + d);
		int w = (Integer) read(GameState.class, "buttonW");
		int h = (Integer) read(GameState.class, "buttonH");
		// The button's left and top plus half its size give its centre.
		tap(((int[]) read(GameState.class, "buttonX"))[n] + w / 2, ((int[]) read(GameState.class, "buttonY"))[n] + h / 2);
	}

	/** From the main menu by New game to the difficulty menu (giving up a saved game if asked). */
	void toDifficulty() {
		select("New game");
		// 20 is the difficulty menu and 22 the question about the saved game; fire answers it yes.
		waitFor(15000, () -> GameState.screenState == 20 || GameState.screenState == 22);
		if (GameState.screenState == 22) {
			key(KeyEvent.KEYCODE_DPAD_CENTER);
			waitState(20);
		}
	}

	/** From the main menu through the difficulty, the name and the ready screen into play. */
	void newGame() {
		toDifficulty();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// 14 is the name entry, 8 the ready screen and 6 play.
		waitState(14);
		key(KeyEvent.KEYCODE_SOFT_LEFT);
		waitState(8);
		key(KeyEvent.KEYCODE_SOFT_LEFT);
		waitState(6);
	}

	/** Waits for the level's opening dialogue and skips it with the left soft key. */
	void skipDialogue() {
		// 30 is the dialogue; skipping it returns to 6, play.
		waitState(30);
		key(KeyEvent.KEYCODE_SOFT_LEFT);
		waitState(6);
	}

	/** Holds right until the exit's bubble opens; the states seen on the way. */
	java.util.List<Integer> walkToExit() {
		java.util.List<Integer> seen = new java.util.ArrayList<>();
		// Held, not tapped, for up to 40 s, and let go even if the bubble never opens.
		press(KeyEvent.KEYCODE_DPAD_RIGHT, true);
		waitFor(40000, () -> {
			int now = GameState.screenState;
			if (seen.isEmpty() || seen.get(seen.size() - 1) != now) {
				seen.add(now);
			}
			// 29 is the exit's bubble.
			return now == 29;
		});
		press(KeyEvent.KEYCODE_DPAD_RIGHT, false);
		return seen;
	}

	/** Taps the OK icon of the dialogue or text bubble, drawn in the upper or the lower bubble. */
	void tapBubbleOk(boolean upper) {
		int w = AnimationPlayer.getFrameWidth(2, 2);
		int h = AnimationPlayer.getFrameHeight(2, 2);
		// 10 px in from the bubble's right and bottom edges; e.g. bubbleTopY 50, bubbleHeight 120,
		// h 20 give top 140.
		int top = (upper ? Layout.bubbleTopY : Layout.bubbleBottomY) + Layout.bubbleHeight - 10 - h;
		tap(Layout.bubbleX + Layout.bubbleWidth - 10 - w / 2, top + h / 2);
	}

	/** Whether the last frame drawn holds a pixel of one of the colours (0xRRGGBB). */
	boolean shows(int... colours) {
		int[] pixels = new int[frame.getWidth() * frame.getHeight()];
		synchronized (this) {
			frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		}
		for (int pixel : pixels) {
			for (int colour : colours) {
				// Alpha is masked off, so a colour matches whatever its transparency.
				if ((pixel & 0xFFFFFF) == colour) {
					return true;
				}
			}
		}
		return false;
	}
}
