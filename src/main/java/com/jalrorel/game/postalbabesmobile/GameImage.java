package com.jalrorel.game.postalbabesmobile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image the game draws, held as an Android bitmap.
 */
public final class GameImage {
	/**
	 * When off, createImage decodes into a full ARGB bitmap so the sprite keeps its alpha.
	 */
	public static boolean defaultDecoding = true;

	public Bitmap bitmap;

	private GameImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/**
	 * Decodes an asset image; throws when it is absent or cannot be decoded.
	 */
	public static GameImage load(String path) throws IOException {
		InputStream in = AppCtrl.getResourceAsStream(path);
		if (in == null) {
			throw new IOException("No image " + path);
		}
		// BitmapFactory returns null rather than throwing for bytes it cannot decode, hence the
		// check below.
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		if (bitmap == null) {
			throw new IOException("Bad image " + path);
		}
		return new GameImage(bitmap);
	}

	public static GameImage createImage(byte[] data, int offset, int length) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (!defaultDecoding) {
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		// Undecodable bytes give a GameImage whose bitmap is null, and getWidth on it throws.
		return new GameImage(BitmapFactory.decodeByteArray(data, offset, length, options));
	}

	public static GameImage createImage(int width, int height) {
		// A blank, fully transparent ARGB bitmap to draw into.
		return new GameImage(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	public AndroidGraphics getGraphics() {
		// A new AndroidGraphics on each call.
		return new AndroidGraphics(this);
	}
}
