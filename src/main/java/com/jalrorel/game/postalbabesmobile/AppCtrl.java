/*
 * Holds the activity, its context and the game view in public statics so other classes can reach
 * them without a reference. onCreate fills those fields, shows the view with focus and builds
 * Main. onResume and onPause clear or set bStatePause and pass 1 or 2 to Main.instance.setState,
 * so they depend on Main.instance being there. The two resource helpers open assets through the
 * stored context.
 */
package com.jalrorel.game.postalbabesmobile;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;

import java.io.InputStream;

/**
 * Launcher activity: puts the game view on screen, creates Main and drives it through the
 * activity's resume and pause.
 */
public final class AppCtrl extends Activity {
	public static Context context;
	public static AppCtrl appcontrol;
	public static GameSurfaceView midletview;
	public static Displayable currentDisplayable;
	public static GameScreen currentCanvas;
	public static boolean bStatePause = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both resource helpers dereference context, so no asset can be opened before this line
		// has run.
		context = this;
		appcontrol = this;
		midletview = new GameSurfaceView(this);
		setContentView(midletview);
		midletview.requestFocus();
		new Main();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bStatePause = false;
		Main.instance.setState(1);
	}

	@Override
	protected void onPause() {
		bStatePause = true;
		Main.instance.setState(2);
		super.onPause();
	}

	public static GameScreen getCurrentCanvas() {
		return currentCanvas;
	}

	/**
	 * Asset paths are relative to the asset root: "/a.png" and "a.png" both become "a.png".
	 */
	private static String assetName(String name) {
		return name.startsWith("/") ? name.substring(1) : name;
	}

	/**
	 * Opens an asset; a leading "/" is dropped and a missing asset gives null.
	 */
	public static InputStream getResourceAsStream(String name) {
		try {
			return context.getAssets().open(assetName(name));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Like getResourceAsStream, any failure, such as a missing asset, gives null instead of an
	 * exception.
	 */
	public static AssetFileDescriptor getResourceAsAssetFileDescriptor(String name) {
		try {
			return context.getAssets().openFd(assetName(name));
		} catch (Exception e) {
			return null;
		}
	}

	public void destroy() {
		finish();
	}
}
