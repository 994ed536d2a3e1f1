/*
 * Keeps numbered byte records as private app files: storeName.datrms holds the record count as one
 * int, and record n lives in storeName_n.datrms. The constructor reads the count, and when that
 * file cannot be read and creation is asked for, it writes a count of 0. The application context
 * is copied from AppCtrl.context on each construction and is used by every later file call.
 */
package com.jalrorel.game.postalbabesmobile;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class RecordStore {
	private static  Context appContext = null;
    private String storeName;
    private int recordCount = 0;
	private RecordStore(String storeName, boolean isNeedCreate) throws IOException {
		this.storeName = storeName;
		appContext = AppCtrl.context;

        try {
            FileInputStream in = appContext.openFileInput(storeName + ".datrms");
            DataInputStream d = new DataInputStream(in);
            try {
                recordCount = d.readInt();
            } finally {
                d.close();
            }
        } catch (Exception e) {
            // Any failure reading the count, including a missing file, leaves recordCount at 0.
            if (isNeedCreate) {
            	writeCount();
            }
        }
	}
	
	private void writeCount() throws IOException {
		FileOutputStream out = appContext.openFileOutput(storeName + ".datrms", Context.MODE_PRIVATE);
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(recordCount);
		d.flush();
		d.close();
	}
	
	public final int getCount() {
		return recordCount;
	}
	
	public final byte[] getFirstRecord(int recordId) {
		try {
	        FileInputStream in = appContext.openFileInput(storeName + "_" +  1 + ".datrms");
            DataInputStream d = new DataInputStream(in);
            // The buffer is sized from available() on the just-opened stream, and readFully fills
            // exactly that many bytes. An IOException reaches the caller unchecked through
            // rethrow.
            byte[] dataBytes = new byte[in.available()];
            d.readFully(dataBytes);
            d.close();
            return dataBytes;
        } catch (IOException e) {
            throw rethrow(e);
        }
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	public final int addRecord(byte[] data, int offset, int numBytes) {
		byte[] recData = new byte[numBytes];
		System.arraycopy(data, 0, recData, 0, numBytes);
		// The count rises before the write, so after two adds to a store named scores the files
		// are scores_1 and scores_2 and scores.datrms holds 2. A write failure only prints a stack
		// trace.
		recordCount++;
		
		try {
			FileOutputStream out = appContext.openFileOutput(storeName + "_" + recordCount + ".datrms", Context.MODE_PRIVATE);
			DataOutputStream d = new DataOutputStream(out);
			d.write(recData );
			d.flush();
			d.close();
			
			writeCount();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return recordCount;
	}
	
	public final void replaceFirstRecord(int recordId, byte[] data, int offset, int numBytes) {
		// Runs only once a record exists; it overwrites file _1 and leaves the count unchanged.
		if(1 <= recordCount){
			byte[] recData = new byte[numBytes];
			System.arraycopy(data, 0, recData, 0, numBytes);
			try {
				FileOutputStream out = appContext.openFileOutput(storeName + "_" + 1 + ".datrms", Context.MODE_PRIVATE);
				DataOutputStream d = new DataOutputStream(out);
				d.write(recData );
				d.flush();
				d.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static RecordStore open(String storeName, boolean isNeedCreate) {
	
		// Returns null when the constructor throws.
		RecordStore recordStore = null;
		try {
			recordStore = new RecordStore(storeName, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return recordStore;
	}
}
