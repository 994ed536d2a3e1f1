/*
 * Checked exception with no message or cause; its type alone carries the meaning.
 */
package com.jalrorel.game.postalbabesmobile;

public class RecordStoreFullException extends Exception {

	public RecordStoreFullException() {
		super();
	}
}
