/*
 * Reads back, in the same order, the byte array built by OrderedStateSaver. The constructor takes
 * the leading int as the data version, and later calls read the values that follow. Each read
 * wraps an IOException from DataInputStream, including running off the end, in
 * StateSaverException. The exception is readObjectNotNull, which turns any failure into false.
 */
package com.welronix.system.saving.ordered;

import com.welronix.system.saving.StateSaverException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class OrderedStateLoader {

	private ByteArrayInputStream data;
	private DataInputStream reader;
	private int dataVersion;
	
	public OrderedStateLoader(byte[] dataToUnsave) throws StateSaverException {
		this.data = new ByteArrayInputStream(dataToUnsave);
		this.reader = new DataInputStream(data);
		// The version is consumed here, so an array shorter than four bytes makes the constructor
		// throw.
		dataVersion = readInt();
	}
	
	public int getDataVersion() {
		return dataVersion;
	}
	
	public boolean readBoolean() throws StateSaverException {
        // Only the byte 1 reads as true; 0, 2 or any other value reads as false.
        return readByte() == 1;
    }


    public byte readByte() throws StateSaverException {
        try {
			return reader.readByte();
		} catch (IOException e) {
			throw new StateSaverException(e);
		}
    }


    public char readChar() throws StateSaverException {
    	try {
			return reader.readChar();
		} catch (IOException e) {
			throw new StateSaverException(e);
		}
    }


    public int readInt() throws StateSaverException {
    	try {
			return reader.readInt();
		} catch (IOException e) {
			throw new StateSaverException(e);
		}
    }


    public long readLong() throws StateSaverException {
    	try {
			return reader.readLong();
		} catch (IOException e) {
			throw new StateSaverException(e);
		}
    }


    /**
     * Reads the presence flag written by OrderedStateSaver.write(OrderedSavable). At end of data
     * or on any read failure it returns false instead of throwing, so the caller skips the
     * object's fields.
     */
    public boolean readObjectNotNull() {
		boolean result = false;
		try {
			result = readBoolean();
		} catch (StateSaverException e) {
			// Ignore any problems here; just assume the object doesn't exist.
		}
		return result;
	}
	
	public String readString() throws StateSaverException {
		try {
			// readUTF expects a two-byte length followed by modified UTF-8, matching the saver's
			// writeUTF.
			return reader.readUTF();
		} catch (IOException e) {
			throw new StateSaverException(e);
		}
	}
}
