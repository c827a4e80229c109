package com.welronix.system.saving.ordered;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;

public class OrderedStateSaver {

	private int dataVersion;
	private ByteArrayOutputStream data;
	private DataOutputStream writer;

	public OrderedStateSaver(int dataVersion, int startingCapacity) {
		this.dataVersion = dataVersion;
		// The extra four bytes hold the version header, so startingCapacity covers only the
		// payload. For example, 64 gives an initial buffer of 68.
		data = new ByteArrayOutputStream(startingCapacity + 4);
		writer = new DataOutputStream(data);
		write(dataVersion);
	}
	
	public byte[] getData() {
		try {
			writer.flush();
		} catch (IOException e) {
			// Ignore; return whatever has been written so far.
		}
		return data.toByteArray();
	}
	
	public int getLength() {
		try {
			writer.flush();
		} catch (IOException e) {
			// Ignore; report whatever has been written so far.
		}
		return data.size();
	}
	
	public void reset() {
		data.reset();
		// The header is rewritten after clearing so the output still starts with the int the
		// loader reads first.
		write(dataVersion);
	}
	
	public void write(boolean boolVariable) {
		// Each boolean takes one byte: 1 for true, 0 for false.
		writeByte(boolVariable ? 1 : 0);
	}
	
	public void writeByte(int byteVariable) {
		try {
			// Only the low eight bits of the int are written.
			writer.writeByte(byteVariable);
		} catch (IOException e) {
			// Ignore.  Doesn't really make sense to handle here.
		}
	}

	public void write(byte byteVariable) {
		try {
			writer.writeByte(byteVariable);
		} catch (IOException e) {
			// Ignore.  Doesn't really make sense to handle here.
		}
	}
	
	public void write(char charVariable) {
		try {
			writer.writeChar(charVariable);
		} catch (IOException e) {
			// Ignore.  Doesn't really make sense to handle here.
		}
	}
	
	public void write(int intVariable) {
		try {
			writer.writeInt(intVariable);
		} catch (IOException e) {
			// Ignore.  Doesn't really make sense to handle here.
		}
	}
	
	public void write(long longVariable) {
		try {
			writer.writeLong(longVariable);
		} catch (IOException e) {
			// Ignore.  Doesn't really make sense to handle here.
		}
	}
	
	public void write(OrderedSavable saveable) {
		// The flag is written even for null, so the loader can call readObjectNotNull before
		// reading the object's own fields.
		write(saveable != null);
		if (saveable != null) {
			saveable.saveState(this);
		}
	}
	
	public void write(String stringToWrite) {
		try {
			// An encoded length over 65535 bytes throws UTFDataFormatException before anything is
			// written. The loader could not read on past it, so the caller is told.
			writer.writeUTF(stringToWrite);
		} catch (UTFDataFormatException e) {
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			// Ignore.  Doesn't really make sense to handle here.
		}
	}
}
