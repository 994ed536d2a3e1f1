/*
 * Loads a resource of "name:value" entries into a lookup table and answers typed lookups with
 * defaults. Each entry is read either as a UTF string or as bytes up to a carriage return, split
 * at its first colon, and its value is taken from two characters past it. The first LANGUAGES
 * entry fixes the shared language list and current language in GameState; after it, keys ending in
 * a listed language code are kept only for the current language, with the suffix stripped, unless
 * they carry a language prefix.
 */
package com.jalrorel.game.postalbabesmobile;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class StringTable {
	
	public StringTable (String resourceName, boolean isWides) throws IOException {
		load(resourceName, true);
	}
	
	/**
	 * Byte-mode entries run up to byte 13; that byte and the one after it are read and discarded.
	 */
	public static final String readEntry(DataInputStream dis, boolean isWides) throws IOException {
		int ich0 = 0;
		String s0 = null;
		if (isWides) {
			return dis.readUTF();
		}
		
		StringBuffer sb = new StringBuffer();
		try {
			while ((ich0 = dis.readByte()) != 13) {
				// Each byte becomes one char directly, so only single-byte text comes through
				// unchanged.
				sb.append((char)ich0);
			}
			ich0 = dis.readByte();
		} catch (Exception exception) {
			// do nothing
		}
		
		// An empty line and end of data both give null, which load treats as the end of the table.
		if (sb.length() > 0) {
			s0 = sb.toString();
		} else {
			s0 = null;
		}

		return s0;
	}
	
	/**
	 * Splits on every separator and keeps empty pieces: "a,,b" gives "a", "" and "b", and "a,"
	 * gives "a" and "".
	 */
	public static final String[] split(String str, char separator) {
		int n = 1;

		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == separator) {
				++n;
			}
		}

		String[] res = new String[n];
		String tmp = str;
		// Works from the end, taking the text after the last separator on each pass, so the array
		// fills right to left.
		while (--n > 0) {
			res[n] = tmp.substring(tmp.lastIndexOf(separator) + 1);
			tmp = tmp.substring(0, tmp.lastIndexOf(separator));
		}
		res[0] = tmp;

		return res;
	}
	
	/**
	 * A missing key and a value that fails to parse both give defaultValue.
	 */
	public final int getInt(String key, int defaultValue) {
		int result = defaultValue;
		String value = (String) entries.get(key);
		if(value != null) {
			try {
				result = Integer.parseInt(value);
			} catch (Exception e) {
				// do nothing
			}
		}
		
		return result;
	}
	
	public final long getLong(String key, long defaultValue) {
		long result = defaultValue;
		String value = (String) entries.get(key);
		if(value != null) {
			try {
				result = Long.parseLong(value);
			} catch (Exception e) {
				// do nothing
			}
		}
		
		return result;
	}
	
	/**
	 * Falls back to the key itself, so a key without an entry is shown as its own name.
	 */
	public final String getString(String s0) {
		String s1 = (String) entries.get(s0);
		
		if (s1 == null) {
			s1 = s0;
		}
		
		return s1;
	}
	
	public final String getString(String key, String defaultValue) {
		String result = (String) entries.get(key);
		if(result == null) {
			result = defaultValue;
		}
		
		return result;
	}
	
	public final void load(String resourceName, boolean isWides) throws IOException {
		String langIds = null;
		InputStream is = Main.openResource(resourceName);
		DataInputStream is2 = new DataInputStream(is);
		String gameLangId = null;
		
		try {
			// In UTF mode the loop ends when readUTF throws EOFException at end of data; in byte
			// mode it ends when readEntry returns null.
			while (true) {
				String data = readEntry(is2, isWides);
				if (data == null) {
					break;
				}
				int charPos = -1;
				String name = null;
				String value = null;
				// Only the first colon splits; lines without a colon are skipped.
				charPos = data.indexOf(':');
				int dataLen = data.length();
				
				if (charPos <= -1) {
					continue;
				}
				
				name = data.substring(0, charPos);
				
				// Handled only while GameState.purchaseDone is false, and setting it here makes
				// the first such line the only one read.
				if (!GameState.purchaseDone && languagesKey.equals(name)) {
					GameState.purchaseDone = true;
					// The value starts two characters after the colon, so "LANGUAGES: en,fr" gives
					// "en,fr".
					langIds = data.substring(charPos + 2, dataLen);
					GameState.texts = split(langIds, ',');
					// With no language chosen yet (-1), the first listed code is selected and
					// purchasePending is raised.
					if (GameState.lastMenuIndex == -1) {
						GameState.purchasePending = true;
						GameState.lastMenuIndex = 0;
					}
					
					gameLangId = GameState.texts[GameState.lastMenuIndex];
					continue;
				}
				
				if (GameState.purchaseDone) {
					// the last two characters of a key name its language
					value = name.substring(name.length() - 2);
					// With list "en,fr" and current "fr": "TITLE_fr" is stored as "TITLE",
					// "TITLE_en" is dropped, "LNG_N_en" is kept whole, and "SCORE" (suffix "RE"
					// not listed) is kept as is.
					if (langIds.indexOf(value) > -1) {
						if (name.indexOf(langNamePrefix) > -1 || name.indexOf(langPrefix) > -1) {
							entries.put(name, data.substring(charPos + 2, dataLen));
						} else if (value.equals(gameLangId)) {
							// Cuts the code and the one character before it, as the underscore in
							// "TITLE_fr".
							entries.put(name.substring(0, name.length() - 3), data.substring(charPos + 2, dataLen));
						}
					} else {
						entries.put(name, data.substring(charPos + 2, dataLen));
					}
				} else {
					entries.put(name, data.substring(charPos + 2, dataLen));
				}
			}
		} catch (EOFException eofexception) {
			// do nothing
		} finally {
			is2.close();
		}
		System.gc();
	}
	
	
	/**
	 * Filled by load, which never clears it, so a second load merges over earlier entries.
	 */
	public Hashtable entries = new Hashtable();
	private static String languagesKey = "LANGUAGES";
	/**
	 * Keys containing either prefix keep their language suffix, so each language's copy stays
	 * available.
	 */
	public static String langPrefix = "LNG_";
	public static String langNamePrefix = "LNG_N_";
}
