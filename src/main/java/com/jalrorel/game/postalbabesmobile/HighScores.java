/*
 * Keeps a ten-entry score table, highest first, in static arrays that load fills from the
 * "postalscores" record store or from built-in defaults. insertScore places a new score by
 * shifting lower entries down, save writes the table back as the first record, and syncOnline
 * posts it to serverUrl and fills separate online arrays from the reply. load must run before
 * isHighScore or insertScore, which read the arrays without null checks.
 */
package com.jalrorel.game.postalbabesmobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class HighScores {

	// Posts the local table to the score server and reads back the online top ten.
	public static boolean syncOnline() {
		// The online arrays are replaced before the request, so after a failure they hold nulls or
		// a partial reply.
		onlineNames = new String[10];
		onlineScores = new int[10];
		String[] resultNames = onlineNames;
		int[] resultScores = onlineScores;
		String url = serverUrl + "&count=10";
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);

		try {
			// Request body: the count 10, then ten name and score pairs.
			out.writeInt(10);
			for(int i = 0; i < 10; ++i) {
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}

			out.close();
		} catch (IOException e) {
		}

		byte[] payload = buffer.toByteArray();
		HttpConnection connection = null;
		OutputStream output = null;
		DataInputStream input = null;

		try {
			connection = (HttpConnection)ResourceFactory.create(url, 3);
			connection.setRequestMethod("POST");
			connection.setHeader("Content-Type", "text/xml");
			connection.setHeader("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
			connection.setHeader("Accept-Language", "en");
			connection.setHeader("Accept-Charset", "utf-8; q=0.8");
			connection.setHeader("Accept", "*/*");
			connection.setHeader("Connection", "close");
			output = connection.openOutputStream();
			output.write(payload);
			output.close();
			// Streams already closed are set to null so the finally block does not close them
			// again.
			output = null;
			input = connection.openInputStream();

			for(int i = 0; i < 10; ++i) {
				resultNames[i] = input.readUTF();
				resultScores[i] = input.readInt();
			}

			input.close();
			input = null;
			connection.release();
			connection = null;
			// True only after all ten reply entries were read; any failure falls through to false.
			return true;
		} catch (Exception e) {
			;
		} finally {
			if(input != null) {
				try {
					input.close();
				} catch (Exception e) {
					;
				}
			}

			if(output != null) {
				try {
					output.close();
				} catch (Exception e) {
					;
				}
			}

			if(connection != null) {
				try {
					connection.release();
				} catch (Exception e) {
					;
				}
			}

		}

		return false;
	}

	public static void load() {
		RecordStore store = null;

		try {
			store = RecordStore.open("postalscores", true);
			// The record holds ten UTF name and int score pairs, the same layout save writes.
			if (store.getCount() != 0) {
				byte[] record = store.getFirstRecord(1);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
				names = new String[10];
				scores = new int[10];

				for (int i = 0; i < 10; ++i) {
					names[i] = in.readUTF();
					scores[i] = in.readInt();
				}
			} else {
				loadDefaults();
			}
		} catch (Exception e) {
			System.out.println(e);
		}

	}

	public static boolean isHighScore(int _score) {
		// A score must beat the tenth entry strictly; a tie does not enter.
		return _score > scores[9];
	}

	public static void save() {
		if(names != null && scores != null) {
			RecordStore store = null;

			try {
				store = RecordStore.open("postalscores", true);
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(buffer);

				for(int i = 0; i < 10; ++i) {
					out.writeUTF(names[i]);
					out.writeInt(scores[i]);
				}

				byte[] record = buffer.toByteArray();
				out.close();
				// An empty store gets a new record; otherwise record 1 is overwritten.
				if(store.getCount() == 0) {
					store.addRecord(record, 0, record.length);
				} else {
					store.replaceFirstRecord(1, record, 0, record.length);
				}
			} catch (Exception e) {
				;
			}
		}
	}

	public static boolean insertScore(int _score) {
		if(isHighScore(_score)) {
			int slot = 9;
			String[] tableNames = names;
			int[] tableScores = scores;

			// The same player name with the same score already in the table counts as success
			// without adding a copy.
			for(int i = 0; i < 10; ++i) {
				if(tableNames[i].equals(GameState.playerName) && tableScores[i] == _score) {
					return true;
				}
			}

			// Insertion step: with 1000, 900 down to 100 and a score of 650, entries in slots 4 to
			// 8 move down one and the loop stops at slot 4, dropping the old tenth score.
			while(slot > 0 && _score > tableScores[slot - 1]) {
				tableScores[slot] = tableScores[slot - 1];
				tableNames[slot] = tableNames[slot - 1];
				--slot;
			}

			tableNames[slot] = GameState.playerName;
			tableScores[slot] = _score;
			return true;
		} else {
			return false;
		}
	}

	private static void loadDefaults() {
		if(defaultNames != null && defaultScores != null) {
			names = new String[10];
			scores = new int[10];

			for(int i = 0; i < 10; ++i) {
				// Default arrays shorter than ten repeat their last entry for the remaining slots.
				int nameIdx = i % 10;
				if(nameIdx >= defaultNames.length) {
					nameIdx = defaultNames.length - 1;
				}

				int scoreIdx = i;
				if(i >= defaultScores.length) {
					scoreIdx = defaultScores.length - 1;
				}

				names[i] = defaultNames[nameIdx];
				scores[i] = defaultScores[scoreIdx];
			}
		}

	}

	private HighScores() {
	}

	private static String[] defaultNames = new String[]{"Empty", "Empty", "Empty", "Empty", "Empty", "Empty", "Empty", "Empty", "Empty", "Empty"};
	private static int[] defaultScores = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static String[] names = null;
	public static int[] scores = null;
	public static String[] onlineNames = null;
	public static int[] onlineScores = null;
	public static String serverUrl = "";

}
