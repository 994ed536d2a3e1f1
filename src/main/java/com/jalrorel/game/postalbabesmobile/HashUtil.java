package com.jalrorel.game.postalbabesmobile;

public final class HashUtil {
	/**
	 * The string's hash, as the update link carries it.
	 */
	public static int hash(String s) {
		// String.hashCode is a fixed formula, so equal strings give equal values on every device.
		return s.hashCode();
	}
}
