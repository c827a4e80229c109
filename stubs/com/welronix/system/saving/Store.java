/*
 * Stand-in for the Welronix engine's Store: named byte records kept in the app's files folder (files/store/NAME,
 * replaced whole on each write) and plain files in the app's files or cache folder. The previous framework kept
 * each record as files/NAME; upgradeFromPreviousFramework moves such a record into the store.
 */
package com.welronix.system.saving;

import com.welronix.system.ConcreteApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Store {
	public enum StoreLocationType {
		FILES, CACHE
	}

	private static final String STORE_DIRECTORY = "store/";

	public static File getFile(String path, StoreLocationType location) {
		ConcreteApplication app = ConcreteApplication.getConcreteApplication();
		return new File(location == StoreLocationType.CACHE ? app.getCacheDir() : app.getFilesDir(), path);
	}

	/** The names of the files in a folder, none if it does not exist. */
	public static String[] getFiles(String directory, StoreLocationType location) {
		String[] names = getFile(directory, location).list();
		return names == null ? new String[0] : names;
	}

	public static boolean writeData(byte[] data, String name) {
		File file = getFile(STORE_DIRECTORY + name, StoreLocationType.FILES);
		File temp = new File(file.getPath() + ".tmp");
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(temp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (temp.renameTo(file))
				return true;
		} catch (IOException e) {
			android.util.Log.e("Store", "Cannot write " + name, e);
		}
		temp.delete();
		return false;
	}

	/** The bytes last written under name, or null if there are none. */
	public static byte[] readData(String name) {
		return read(getFile(STORE_DIRECTORY + name, StoreLocationType.FILES));
	}

	/** Moves the previous framework's record of that name into the store; its bytes, or null if it had none. */
	public static byte[] upgradeFromPreviousFramework(String name) {
		File old = getFile(name, StoreLocationType.FILES);
		byte[] data = read(old);
		if (data != null && writeData(data, name))
			old.delete();
		return data;
	}

	private static byte[] read(File file) {
		if (!file.isFile())
			return null;
		try {
			InputStream in = new FileInputStream(file);
			try {
				return in.readAllBytes();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			android.util.Log.e("Store", "Cannot read " + file, e);
			return null;
		}
	}
}
