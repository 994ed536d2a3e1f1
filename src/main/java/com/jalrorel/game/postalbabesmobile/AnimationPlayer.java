/*
 * Plays frame animations whose data sits in static tables indexed by a file slot (animId / 1000)
 * and an animation inside that file (animId % 1000). loadAnimations fills one slot from a .dat
 * frame table and a .spr sprite pack. Slot 0 must be loaded first, because it sizes every table
 * from its first byte. drawAnimation draws the current frame through drawFrameParts, records what
 * it drew, then ticks the player through advanceFrame. The bounds and crop helpers decode the same
 * packed 64-bit part words and return shared static arrays that the next call overwrites.
 */
package com.jalrorel.game.postalbabesmobile;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class AnimationPlayer {

	public int frame;
	/**
	 * Counts draws since the frame last changed; advanceFrame compares it with frameDuration.
	 */
	public int frameTick;

	/**
	 * Starts at 1 so each call advances a frame until drawAnimation loads the real duration from
	 * frameDurations.
	 */
	private int frameDuration = 1;
	private int frameStep = 1;
	public boolean playing = true;

	private boolean visible = true;
	public boolean stopAtEnd = false;
	public boolean autoAdvance = true;
	/**
	 * Encoded as file * 1000 + animation, so 2005 means animation 5 of file slot 2.
	 */
	public int animId;
	/**
	 * Frame shown by the latest drawAnimation; -1 until the first draw, and getFlagState treats -1
	 * as nothing drawn yet.
	 */
	public int lastFrame;
	/**
	 * frameTick as it stood at the latest draw, before advanceFrame ran.
	 */
	private int savedTick;

	public static boolean animateFrames = true;

	/**
	 * Number of file slots, read from the first byte of slot 0's .dat file.
	 */
	private static int animationCount;

	private static long animationFrames[][][][]; // format:
													// [vf_data_files_numbers][anim_id][frame_id][params]
													// = [rect_id(10
													// bit)][hidden(1
													// bit)][flip(3
													// bit)][sprite_id(16
													// bit)][offset_y(16 bit)][offset_x(16
													// bit)]
	private static byte frameDurations[][][]; // format:
												// [vf_data_files_numbers][anim_id][frame_id]
												// = [frame_duration]
	private static long frameRects[][]; // format:
										// [vf_data_files_numbers][rect_id] =
										// [height(16
										// bit)][width(16
										// bit)][y_offset(16
										// bit)][x_offset(16 bit)]
	private static GameImage sprites[][]; // format:
											// [vf_data_files_numbers][sprite_id]
											// = [sprite]

	private static final int boundsBuffer[] = new int[4];
	/**
	 * Like boundsBuffer, this is one static array returned by every call, so a caller must read
	 * its values before the next call.
	 */
	private static final int cropRect[] = new int[4];

	public AnimationPlayer(final int animId) {
		frameDuration = 1;
		frameStep = 1;
		playing = true;
		visible = true;
		stopAtEnd = false;
		autoAdvance = true;
		this.animId = animId;
		// With -1, getFlagState returns 0 until the player has been drawn once.
		lastFrame = -1;
	}

	public static int getFrameWidth(final int animId, final int frame) {
		return getFrameBounds(animId, frame)[2];
	}

	/**
	 * The loop starts at 1, so slot 0's tables and sprites stay loaded while every other slot is
	 * dropped.
	 */
	public static void releaseAll() {
		for (int i = 1; i < animationCount; i++)
		{
			animationFrames[i] = null;
			frameDurations[i] = null;
			frameRects[i] = null;
			sprites[i] = null;
		}
		System.gc();
	}

	public static void drawFrameParts(final AbstractGraphics g, int x, int y,
			int animId, int frame)
	{
		// Splits the encoded id: 2005 gives file 2 and animation 5.
		final int file = animId / 1000;
		animId %= 1000;
		final long[][][] frames = animationFrames[file];
		final GameImage[] sprites = AnimationPlayer.sprites[file];
		for (int i = 0; i < frames[animId][frame].length; i++) {
			int dx, dy;
			int sid;
			// Offsets are stored as unsigned 16-bit values biased by 32000, so 31990 decodes to
			// -10.
			dx = (int) (frames[animId][frame][i] & 0xFFFF) - 32000;
			dy = (int) ((frames[animId][frame][i] >> 16) & 0xFFFF) - 32000;
			sid = (int) ((frames[animId][frame][i] >> 32) & 0xFFFF);
			// Bit 51 marks a hidden part, drawn only when bloodEnabled is set.
			if ((int) ((frames[animId][frame][i] >> 51) & 1) == 0
					|| GameState.bloodEnabled) {
				g.drawImage(sprites[sid], x + dx, y + dy, 20);
			}
		}

		// Adds a soft-key icon beside frames 6, 7 and 10 of animation 2, only when the icons are
		// loaded and screenState is not 6.
		if (GameState.softKeyIcons != null && GameState.screenState != 6) {
			if (animId == 2 && (frame == 7 || frame == 6 || frame == 10)) {
				int anchor, dy, index = 0;
				// Centres the icon vertically on the frame: y plus half the frame height.
				dy = y + (getFrameBounds(file * 1000 + animId, frame)[3] >> 1);
				// On the left half of the screen the icon moves to the frame's right edge. On the
				// right half it stays at x with the other anchor.
				if (x < GameScreen2.screenWidth >> 1) {
					anchor = 6;
					x += getFrameBounds(file * 1000 + animId, frame)[2];
				} else {
					anchor = 10;
				}
				// Frame 7 uses icon 0, frame 6 uses icon 1 and frame 10 uses icon 3.
				if (frame == 7)
					index = 0;
				else if (frame == 6)
					index = 1;
				else if (frame == 10) {
					index = 3;
				}

				g.drawImage(GameState.softKeyIcons[index], x, dy, anchor);
			}
		}
	}

	public static void drawAnimation(final AbstractGraphics g, final AnimationPlayer ap, int x, int y) {
		// A hidden player draws nothing and does not advance.
		if (ap.visible == false)
			return;

		drawFrameParts(g, x, y, ap.animId, ap.frame);
		// These are recorded before advancing, so getFlagState and getCropRect describe the frame
		// just shown and not the next one.
		ap.lastFrame = ap.frame;
		ap.savedTick = ap.frameTick;

		if (ap.playing && animateFrames) {
			final int file = ap.animId / 1000;
			final int animId = ap.animId % 1000;
			ap.frameDuration = frameDurations[file][animId][ap.frame];
			if (ap.autoAdvance) {
				advanceFrame(ap);
			}
		}
	}

	
	/**
	 * With frameDuration 3, the first two calls only raise frameTick to 1 and 2. The third reaches
	 * 3, resets the tick and steps the frame. Stepping past the last frame either clamps to it and
	 * stops playback (stopAtEnd) or wraps to 0.
	 */
	public static void advanceFrame(final AnimationPlayer ap) {
		if (++(ap.frameTick) >= ap.frameDuration) {
			final int file = ap.animId / 1000;
			final int animId = ap.animId % 1000;
			final long[][][] frames = animationFrames[file];
			ap.frameTick = 0;
			ap.frame += ap.frameStep;
			if (ap.frame >= frames[animId].length) {
				if (ap.stopAtEnd) {
					ap.playing = false;
					ap.frame = frames[animId].length - 1;
				} else {
					ap.frame = 0;
				}
			}
		}
	}
	

	/**
	 * Reads the .dat file: an animation count, then for each animation an unsigned frame count
	 * and, per frame, a duration byte, a part count and that many packed longs. A rect count and
	 * the rect longs follow. The .spr file then holds a short sprite count and, per sprite, an int
	 * size, an alpha flag byte and the image bytes.
	 */
	public static void loadAnimations(final String path, final int nUnion) {
		try {
			final DataInputStream dataInputStream = new DataInputStream(Main.openResource(String.valueOf(path) + nUnion + ".dat"));
			long[][][] animations = null;
			byte[][] durations = null;
			long[] bounds = null;
			try {
				short numAnimations;
				if (nUnion == 0) {
					// Only slot 0 allocates the tables, so loading any other slot before slot 0
					// writes into arrays that do not exist yet.
					animationFrames = new long[animationCount = dataInputStream.readByte()][][][];
					frameDurations = new byte[animationCount][][];
					frameRects = new long[animationCount][];
					sprites = new GameImage[animationCount][];
					System.gc();
				}
				numAnimations = (short) dataInputStream.readByte();
				animations = new long[numAnimations][][];
				durations = new byte[numAnimations][];
				for (short i = 0; i < numAnimations; ++i) {
					int numFrames;

					numFrames = dataInputStream.readByte();
					// Frame counts are read as unsigned, so a byte of -1 means 255 frames.
					// Animation, part and rect counts stay signed.
					if (numFrames < 0)
						numFrames += 256;
					animations[i] = new long[numFrames][];
					durations[i] = new byte[numFrames];
					for (short j = 0; j < numFrames; ++j) {
						durations[i][j] = dataInputStream.readByte();
						short numRects;

						numRects = (short) dataInputStream.readByte();
						animations[i][j] = new long[numRects];
						for (short k = 0; k < numRects; ++k) {
							animations[i][j][k] = dataInputStream.readLong();
						}
					}
				}

				// Rects
				final byte rectCount = dataInputStream.readByte();
				bounds = new long[rectCount];
				for (int i = 0; i < rectCount; ++i) {
					bounds[i] = dataInputStream.readLong();
				}
			} catch (EOFException ex2) {
				System.out.println("*** Animation file corrupted.");
			}
			dataInputStream.close();
			System.gc();

			final DataInputStream dataInputStream2 = new DataInputStream(Main.openResource(String.valueOf(path) + nUnion + ".spr"));
			final short spriteCount = dataInputStream2.readShort();
			final GameImage[] sprites = new GameImage[spriteCount];
			for (short j = 0; j < spriteCount; ++j) {
				final int imageSize = dataInputStream2.readInt();
				final byte alphaFlag = dataInputStream2.readByte();
				final byte[] imageData = new byte[imageSize];
				dataInputStream2.readFully(imageData);
				if (alphaFlag == 0) {
					sprites[j] = GameImage.createImage(imageData, 0, imageSize);
				} else {
					// A nonzero alpha flag decodes this one sprite with defaultDecoding off, then
					// restores it.
					GameImage.defaultDecoding = false;
					sprites[j] = GameImage.createImage(imageData, 0, imageSize);
					GameImage.defaultDecoding = true;
				}
			}
			dataInputStream2.close();

			System.gc();

			// The slot is assigned only after both files are read, so an IOException before this
			// point leaves the slot as it was.
			animationFrames[nUnion] = animations;
			frameDurations[nUnion] = durations;
			frameRects[nUnion] = bounds;
			AnimationPlayer.sprites[nUnion] = sprites;
		} catch (IOException ex) {
			System.out.println("IOException during animations loading.");
		}
	}

	/**
	 * Takes the union of every frame's bounds. getFrameBounds returns the same buffer, so each
	 * result is used before the next call. An animation with no frames yields x and y of 9999 and
	 * a size of -19998.
	 */
	public static int[] getBounds(final int animId) {
		int maxX = -9999, maxY = -9999, minX = 9999, minY = 9999, numFrames = getFrameCount(animId);
		for (int f = 0; f < numFrames; f++) {
			final int[] fb = getFrameBounds(animId, f);
			if (fb[0] < minX) {
				minX = fb[0];
			}
			if (fb[1] < minY) {
				minY = fb[1];
			}
			if (fb[0] + fb[2] > maxX) {
				maxX = fb[0] + fb[2];
			}
			if (fb[1] + fb[3] > maxY) {
				maxY = fb[1] + fb[3];
			}
		}
		boundsBuffer[0] = minX;
		boundsBuffer[1] = minY;
		boundsBuffer[2] = maxX - minX;
		boundsBuffer[3] = maxY - minY;
		return boundsBuffer;
	}

	private static int getFrameCount(final int animId) {
		final int file = animId / 1000;
		return animationFrames[file][animId % 1000].length;
	}

	public static int getFrameHeight(final int id, final int frame) {
		return getFrameBounds(id, frame)[3];
	}

	public static int countFrames(final AnimationPlayer ap) {
		return getFrameCount(ap.animId);
	}

	/**
	 * Returns x, y, width and height around the frame's visible parts. Hidden parts count only
	 * when bloodEnabled is set. A 10x20 sprite with flip 0 spans 10 wide and 20 tall, but with
	 * flip 4 to 7 it spans 20 wide and 10 tall. A frame with no visible parts gives 9999, 9999,
	 * -19998, -19998.
	 */
	public static int[] getFrameBounds(final int animId, final int frame) {
		int dx, dy, w, h, maxY, maxX, minY, minX;
		maxX = maxY = -9999;
		minX = minY = 9999;
		final int file = animId / 1000;
		final int id = animId % 1000;
		final long[][][] frames = animationFrames[file];
		final GameImage[] sprites = AnimationPlayer.sprites[file];
		for (int i = 0; i < frames[id][frame].length; i++) {
			int sid, flip;
			dx = (int) (frames[id][frame][i] & 0xFFFF) - 32000;
			dy = (int) ((frames[id][frame][i] >> 16) & 0xFFFF) - 32000;
			sid = (int) ((frames[id][frame][i] >> 32) & 0xFFFF);
			flip = (int) ((frames[id][frame][i] >> 48) & 0x7);
			if ((int) ((frames[id][frame][i] >> 51) & 1) == 0
					|| GameState.bloodEnabled) {
				w = sprites[sid].getWidth();
				h = sprites[sid].getHeight();

				if (!(flip == 5 || flip == 7 || flip == 6 || flip == 4)) {
					int tmp = h;
					h = w;
					w = tmp;
				}
				if (dx < minX) {
					minX = dx;
				}
				if (dy < minY) {
					minY = dy;
				}
				if (dx + h > maxX) {
					maxX = dx + h;
				}
				if (dy + w > maxY) {
					maxY = dy + w;
				}
			}
		}
		boundsBuffer[0] = minX;
		boundsBuffer[1] = minY;
		boundsBuffer[2] = maxX - minX;
		boundsBuffer[3] = maxY - minY;
		return boundsBuffer;
	}

	/**
	 * Returns 1 only on the draw where a frame first appeared (savedTick 0), and only when the
	 * first part's top 10 bits are not 1023. Before any draw it returns 0.
	 */
	public static int getFlagState(final AnimationPlayer ap) {
		if (ap.lastFrame == -1 || ap.savedTick > 0) {
			return 0;
		}
		final int state = (int) ((animationFrames[ap.animId / 1000][ap.animId
				% 1000][ap.lastFrame][0] >>> 52) & 0x3FF);
		return (state == 1023) ? 0 : 1;
	}

	/**
	 * Needs a drawn frame (lastFrame not -1). It takes the rect id from the top 10 bits of that
	 * frame's first part and looks it up in frameRects.
	 */
	public static int[] getCropRect(final AnimationPlayer ap) {
		final int file = ap.animId / 1000;
		final int cropRectId = (int) ((animationFrames[file][ap.animId % 1000][ap.lastFrame][0] >>> 52) & 0x3FF);
		// The short cast sign-extends each 16-bit field, so 0xFFF6 becomes -10.
		cropRect[0] = (short) (int) ((frameRects[file][cropRectId]) & 0xFFFF);
		cropRect[1] = (short) (int) ((frameRects[file][cropRectId] >> 16) & 0xFFFF);
		cropRect[2] = (short) (int) ((frameRects[file][cropRectId] >> 32) & 0xFFFF);
		cropRect[3] = (short) (int) ((frameRects[file][cropRectId] >>> 48) & 0xFFFF);
		return cropRect;
	}

	
}
