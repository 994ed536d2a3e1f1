/*
 * Holds two shared zero-length string arrays as constants and nothing else.
 */
package com.jalrorel.game.postalbabesmobile;

public final class EmptyStrings {
    public static final String emptyStringsA[] = 
    	new String[0];
    public static final String emptyStringsB[] = 
    	new String[0];

    public EmptyStrings() {
    }

}
