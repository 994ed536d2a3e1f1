/*
 * Singly linked list cell holding one Actor and the node after it.
 */
package com.jalrorel.game.postalbabesmobile;

public final class ListNode {
	public ListNode(Actor objectArg, ListNode nodeArg) {
		next = nodeArg;
		item = objectArg;
	}
	
	ListNode next;
	Actor item;
}
