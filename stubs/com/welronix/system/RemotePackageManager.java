/*
 * Stand-in for the Welronix engine's RemotePackageManager: a remote package is a .tar.gz that RemoteResource
 * downloads and caches; it is unpacked (commons-compress) into the cache folder remotepackages/ESCAPED_NAME/, and
 * the file ".unpacked" there marks a complete unpacking. A name may carry a member, "URL.tar.gz:member".
 */
package com.welronix.system;

import com.welronix.system.saving.Store;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RemotePackageManager {
	/** Told when a package has been loaded (or failed to). */
	public interface Listener {
		void packageLoaded(String packageName, boolean success);
	}

	private static final String MARKER = ".unpacked";
	private static final RemotePackageManager sharedManager = new RemotePackageManager();

	public static RemotePackageManager getSharedManager() {
		return sharedManager;
	}

	private static String packageOf(String name) {
		int end = name.toLowerCase().indexOf(".tar.gz");
		return end < 0 ? name : name.substring(0, end + ".tar.gz".length());
	}

	private File directoryFor(String packageName) {
		String escaped = packageOf(packageName).replace("_", "__").replace("/", "_0").replace(":", "_1");
		return Store.getFile("remotepackages/" + escaped, Store.StoreLocationType.CACHE);
	}

	/** Whether the package (of a name with or without a member) is already unpacked here; nothing is downloaded. */
	public boolean packageExists(String packageName, Listener listener) {
		boolean exists = new File(directoryFor(packageName), MARKER).exists();
		if (listener != null)
			listener.packageLoaded(packageName, exists);
		return exists;
	}

	/** Downloads (through RemoteResource's cache) and unpacks the package unless it is unpacked already. */
	public synchronized boolean loadPackage(String packageName, Listener listener) {
		boolean ok = packageExists(packageName, null);
		if (!ok) {
			File archive = RemoteResource.getLocalFileForRemoteResource(packageOf(packageName));
			ok = archive != null && unpack(archive, directoryFor(packageName));
		}
		if (listener != null)
			listener.packageLoaded(packageName, ok);
		return ok;
	}

	public String pathForFile(String fileName, String packageName) {
		return new File(directoryFor(packageName), fileName).getPath();
	}

	private static boolean unpack(File archive, File directory) {
		try {
			String root = directory.getCanonicalPath() + File.separator;
			InputStream in = new TarArchiveInputStream(new GzipCompressorInputStream(new BufferedInputStream(new FileInputStream(archive))));
			try {
				TarArchiveEntry entry;
				while ((entry = ((TarArchiveInputStream) in).getNextEntry()) != null) {
					File file = new File(directory, entry.getName());
					if (!file.getCanonicalPath().startsWith(root))
						throw new IOException("Entry outside the package: " + entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
					} else if (entry.isFile()) {
						file.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(file);
						try {
							in.transferTo(out);
						} finally {
							out.close();
						}
					}
				}
			} finally {
				in.close();
			}
			return new File(directory, MARKER).createNewFile();
		} catch (IOException e) {
			android.util.Log.e("RemotePackageManager", "Cannot unpack " + archive, e);
			return false;
		}
	}
}
