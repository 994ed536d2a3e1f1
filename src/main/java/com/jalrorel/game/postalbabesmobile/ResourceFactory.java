/*
 * Builds an HttpConnection2 for url, always passing the fixed value 3 whatever method is given.
 */
package com.jalrorel.game.postalbabesmobile;

public final class ResourceFactory {

	public static Releasable create(String url, int method) {
		return new HttpConnection2(url,  3);
	}
}
