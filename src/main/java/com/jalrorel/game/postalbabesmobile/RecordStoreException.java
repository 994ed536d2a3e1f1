/*
 * Checked exception with no message or cause; only its type tells callers what failed.
 */
package com.jalrorel.game.postalbabesmobile;

public class RecordStoreException extends Exception {

	public RecordStoreException() {
		super();
	}
}
