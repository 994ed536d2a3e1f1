/*
 * Starts the game and runs its fixed-rate loop on a background thread, and also offers helpers to
 * read packaged settings, Base64-encode text and query the network operator. onEnter creates the
 * screen, game state and thread once, then sets running. The thread waits for that flag,
 * initialises the game, and ticks about every 40 ms until onUpdate clears running, after which it
 * tears down the game and the app controller. Settings come from one encoded resource line,
 * decoded into a static table on first use.
 */
package com.jalrorel.game.postalbabesmobile;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class Main
	extends StateHandler
	implements Runnable {
	
	/**
	 * Keeps the latest constructed instance in the static field.
	 */
	public Main() {
		instance = this;
	}
	
	@Override
	protected final void onEnter() {
		// started is true only until the first entry, so later entries re-show the screen and set
		// running without creating another thread.
		if(started) {
			started = false;
			appVersion = getAppInfo("MIDlet-Version");
			
			if(appVersion == null) {
				appVersion = "1.0";
			}
			
			screen = new GameScreen2();
			game = new GameState();
			gameThread = new Thread(this);
			gameThread.start();
		}
		
		DisplayManager.getInstance();
		DisplayManager.setDisplayable(screen);
		// Setting running after the screen is shown releases the game thread from its wait loop in
		// run.
		running = true;
	}
	
	@Override
	protected final void onLeave() {
		// Leaving only pauses the game; running and the thread are untouched, and only onUpdate
		// stops the loop.
		GameState.pause();
	}
	
	@Override
	protected final void onUpdate() {
		running = false;
	}
	
	@Override
	public final void run() {
		// Polls in 10 ms steps until onEnter sets running, resetting the screen on each pass.
		while (!running) {
			screen.reset();
			try {
                Thread.sleep(10L);
			} catch (InterruptedException ie) {
				// do nothing
			}
        }

        try {
            // An init failure is only printed; the loop still starts afterwards.
            game.init();
		} catch (Exception e) {
			e.printStackTrace();
        }

        lastFrameTime = System.currentTimeMillis();
        do {
			// running is volatile, so clearing it from another thread ends the loop at the start
			// of the next frame.
			if(!running) {
				break;
			}
			
			try {
				game.tick();
				Thread.yield();
				screen.reset();
			} catch (Exception e) {
				GameState.screenState = 28;
				GameState.debugText = e.toString();
			}
			
			// Frames aim for 40 ms measured from the previous timestamp: a tick taking 15 ms
			// sleeps 25 ms, and one taking 40 ms or more does not sleep.
			long timeToSleep = 40L - (System.currentTimeMillis() - lastFrameTime);
			if(timeToSleep > 0L) {
				try {
					Thread.sleep(timeToSleep);
				} catch (InterruptedException ie) {
				}
			}
			
			// Taken after sleeping, so the next budget counts only the following frame's work.
			lastFrameTime = System.currentTimeMillis();
		} while(true);

        if (game != null) {
			GameState.destroy();
        }
        
		System.gc();
        gameThread = null;
        System.gc();

		// Errors from destroying the app controller are ignored; the thread ends either way.
		try {
			if (AppCtrl.appcontrol != null) {
				AppCtrl.appcontrol.destroy();
			}
		} catch (Exception exception2) {
			// do nothing
		}
	}

    /**
     * Decodes a standard Base64 string to bytes, undoes the XOR chain seeded with startKey, and
     * wraps the result for readUTF calls.
     */
    private static DataInputStream decodeSettingsStream(String encodedString, byte startKey) {
        int index0;
        byte stream[];
        // The alphabet and reverse table are built on the first call only, mapping each alphabet
        // character's code to its 6-bit value.
        if(decodeTable == null)
        {
            decodeAlphabet = new char[64];
            decodeTable = new byte[128];
            int index1 = 0;
            for(char ch0 = 'A'; ch0 <= 'Z'; ch0++)
                decodeAlphabet[index1++] = ch0;
            for(char ch1 = 'a'; ch1 <= 'z'; ch1++)
                decodeAlphabet[index1++] = ch1;
            for(char ch2 = '0'; ch2 <= '9'; ch2++)
                decodeAlphabet[index1++] = ch2;
            decodeAlphabet[index1++] = '+';
            decodeAlphabet[index1++] = '/';
            for(int index2 = 0; index2 < 64; index2++)
                decodeTable[decodeAlphabet[index2]] = (byte)index2;
        }
        char sourceData[] = encodedString.toCharArray();
        int dataLength;
        for(dataLength = sourceData.length; dataLength > 0 && sourceData[dataLength - 1] == '='; dataLength--);
        // Four characters carry three bytes: "QUJDRA==" keeps 6 characters after dropping padding,
        // so 6*3/4 gives 4 output bytes.
        int outputLength = (dataLength * 3) / 4;
        stream = new byte[outputLength];
        index0 = 0;
        int index3 = 0;
        do
        {
            if(index3 >= dataLength)
                break;
            char ch3 = sourceData[index3++];
            char ch4 = sourceData[index3++];
            // A short final group is filled with 'A', which maps to 0; the outputLength checks
            // below keep only the bytes the real characters carry.
            char ch5 = 'A';
            if(index3 < dataLength)
                ch5 = sourceData[index3++];
            char ch6 = 'A';
            if(index3 < dataLength)
                ch6 = sourceData[index3++];
            int index4 = decodeTable[ch3];
            int index5 = decodeTable[ch4];
            int index6 = decodeTable[ch5];
            int index7 = decodeTable[ch6];
            // Packs four 6-bit values into three bytes as 6+2, 4+4 and 2+6 bits, each masked to 8
            // bits.
            int byte0 = (index4 << 2 | index5 >>> 4) & 0xff;
            int byte1 = (index5 << 4 | index6 >>> 2) & 0xff;
            int byte2 = (index6 << 6 | index7) & 0xff;
            stream[index0++] = (byte)byte0;
            if(index0 < outputLength)
                stream[index0++] = (byte)byte1;
            if(index0 < outputLength)
                stream[index0++] = (byte)byte2;
        } while(true);
        // each byte is XORed with the previous encoded byte
        byte prevByte = startKey;
        for(int k = 0; k < stream.length; k++)
        {
            // prevByte keeps the still-encoded value, so each byte is undone using the encoded
            // byte before it, and the first byte uses startKey.
            byte currentByte = stream[k];
            stream[k] = (byte)(currentByte ^ prevByte);
            prevByte = currentByte;
        }

        ByteArrayInputStream byteStream = new ByteArrayInputStream(stream);
        DataInputStream dataStream = new DataInputStream(byteStream);
        return dataStream;
    }

    public static final InputStream openResource(String resourceName)
	{
		// Delegates to the app controller's resource lookup; readSetting checks the result for
		// null.
		InputStream stream = AppCtrl.getResourceAsStream(resourceName);
		return stream;
	}
	
	/**
	 * Looks key up in a table built once from the first line of the "d_prefs" resource; a key not
	 * in the table gives null.
	 */
	public static String readSetting(String key, String defaultValue) {
        String line;
        String k;
        String v;
        // Loading happens only on the first call; a read or decode failure leaves the table empty
        // or partly filled, and later calls do not retry.
        if(settings == null)
        {
            settings = new Hashtable();
            String defaultPrefs = "d_prefs";
            InputStream stream = openResource(defaultPrefs);
            line = null;
            if (stream != null) {
                try
                {
                    line = new BufferedReader(new InputStreamReader(stream)).readLine();
                } catch(IOException exception) { }
            }
            String prefs = line;
            if(prefs != null) {
                try
                {
                    DataInputStream stream2 = decodeSettingsStream(prefs, (byte)49);
                    // Entries are pairs of UTF strings, key then value, read until no bytes
                    // remain.
                    do
                    {
                        if(stream2.available() <= 0)
                            break;
                        k = stream2.readUTF();
                        v = stream2.readUTF();
                        settings.put(k, v);
                    } while(true);
                    stream2.close();
                }
                catch(Exception e) { }
            }
        }
        String result = (String) settings.get(key);

		return result ;
	}
	
	/**
	 * Standard Base64 with '=' padding: for 4 input bytes oDataLen is (16+2)/3=6 and oLen is 8, so
	 * the last group writes two data characters and two '='.
	 */
	private static char[] encodeBase64(byte data[], int dataLength) {
		// number of output characters before padding
		int oDataLen = ((dataLength << 2) + 2) / 3;
		int oLen = (dataLength + 2) / 3 << 2;
		// Empty input returns an empty array.
		if(dataLength <= 0) {
			return new char[0];
		}
		char correctData[] = new char[oLen];
		int j = 0;
		for(int i = 0; i < dataLength; ) {
			int b0 = data[i++] & 0xff;
			int b1 = i < dataLength ? data[i++] & 0xff : 0;
			int b2 = i < dataLength ? data[i++] & 0xff : 0;
			correctData[j++] = encodeAlphabet[b0 >>> 2];
			correctData[j++] = encodeAlphabet[(b0 & 0x3) << 4 | b1 >>> 4];
			correctData[j] = j < oDataLen ? encodeAlphabet[(b1 & 0xf) << 2 | b2 >>> 6] : '=';
			j++;
			correctData[j] = j < oDataLen ? encodeAlphabet[b2 & 0x3f] : '=';
			j++;
		}

		return correctData;
	}

	public static String toBase64(String sourceString) {
		// getBytes uses the platform default charset, so the encoded bytes follow that charset.
		byte[] dataBytes = sourceString.getBytes();
		return new String(encodeBase64(dataBytes, dataBytes.length));
	}
	
	public static String getNetworkOperator2() {
		// Needs AppCtrl.context to be set before the telephony service can be fetched.
		TelephonyManager tm = (TelephonyManager) AppCtrl.context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getNetworkOperator();
		return operator;
	}

    /**
     * Set by onEnter and cleared by onUpdate; volatile because the game thread polls it.
     */
    public static volatile boolean running;
    public static Main instance;
    public static GameState game;
    public static Thread gameThread;
    public static GameScreen2 screen;
    public static String appVersion;

    private static long lastFrameTime;
    private static char encodeAlphabet[] = new char[64];
    private static char decodeAlphabet[];
    private static byte decodeTable[];
    private static Hashtable settings;
    /**
     * True until the first onEnter, which builds the game objects and thread once.
     */
    private boolean started = true;

    /**
     * Fills the encoding alphabet A-Z, a-z, 0-9, '+', '/' in index order, the same order
     * decodeSettingsStream uses for its table.
     */
    static
    {
        int encodeIndex = 0;
        for(char c = 'A'; c <= 'Z'; c++)
            encodeAlphabet[encodeIndex++] = c;

        for(char c = 'a'; c <= 'z'; c++)
            encodeAlphabet[encodeIndex++] = c;

        for(char c = '0'; c <= '9'; c++)
            encodeAlphabet[encodeIndex++] = c;

        encodeAlphabet[encodeIndex++] = '+';
        encodeAlphabet[encodeIndex++] = '/';
    }

}
