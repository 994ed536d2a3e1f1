/*
 * Checked exception with no message or cause; callers distinguish it only by type.
 */
package com.jalrorel.game.postalbabesmobile;

public class RecordStoreNotFoundException extends Exception {

	public RecordStoreNotFoundException() {
		super();
	}
}
