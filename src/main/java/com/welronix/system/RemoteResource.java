package com.welronix.system;

import com.welronix.system.analytics.concrete.AppInstanceInfo;
import com.welronix.system.layout.Layout;
import com.welronix.system.saving.Store;
import com.welronix.ui.Director;
import com.welronix.util.HTTPUtils;
import com.welronix.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * RemoteResource manages resources stored on servers. RemoteResource uses
 * RemotePackageManager to handle the job of returning the local path to a
 * packaged resource.
 * 
 */
public class RemoteResource {

	private enum FileState {
		UNKNOWN, /* don't know if it's present */
		MISSING, /* known not to be present */
		INCOMING, /* currently fetching it from the server */
		PRESENT, /* downloaded and present in the cache */
	}

	private static class FileInfo {
		FileState state = FileState.UNKNOWN;
		File file;
	}

	private final static String CACHE_FILE_NAME_PREFIX = "remoteresources/";

	private final static HashMap<String, FileInfo> cacheFileState = new HashMap<String, FileInfo>();

	private final static String REMOTE_RESOURCE_DIRECTORY_NAME = "remoteresources";

	private final static String DEFAULT_REMOTE_RESOURCE_SERVER = "https://resources.example/";

	private final static String APP_REMOTE_PREFIX = "remote://";

	private static String REMOTE_PREFIX;

	/**
	 * Set the name of the directory under our default remote server to find our
	 * game or app files.
	 * 
	 * @param name the name to use
	 */
	static public void setAppName(String name) {
		REMOTE_PREFIX = DEFAULT_REMOTE_RESOURCE_SERVER + name + "/" + REMOTE_RESOURCE_DIRECTORY_NAME;
	}

	/**
	 * Determines whether a remote resource has already been downloaded and
	 * cached. It is not necessary to call this prior to
	 * getLocalFileForRemoteResource(), but if you wish to know whether the file
	 * has already been downloaded, for example if you would like to show some
	 * screen transition like a Loading dialog before actually downloading and
	 * doing something else, then you might need this function instead.
	 * 
	 * @param filename
	 *            The file to determine cached status.
	 * @return true if the remote resource specified is cached.
	 */
	static public boolean remoteResourceIsCached(String filename) {
		boolean ret = false;
		if (isRemotePackage(filename)) {
			ret = RemotePackageManager.getSharedManager().packageExists(filename, null);
		} else {
			File cached = getLocalFileForRemoteResource(filename, false);
			ret = (cached != null);
		}
		return ret;
	}

	/**
	 * Removes the file from the cache.
	 */
	static public void deleteCachedRemoteResource(String filename) {
		File cacheFile = getCacheFile(filename);
		cacheFile.delete();
	}

	/**
	 * @return A list of all the files in the remote resources cache.
	 */
	static public String[] getCachedFiles() {
		String[] names = Store.getFiles(REMOTE_RESOURCE_DIRECTORY_NAME, Store.StoreLocationType.CACHE);
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			StringBuilder newName = new StringBuilder();
			int p = 0;
			int length = name.length();
			while (p < length) {
				int endex = name.indexOf('_', p);
				if (endex < 0) {
					newName.append(name, p, name.length());
					p = name.length();
				} else {
					newName.append(name, p, endex);
					switch (name.charAt(endex + 1)) {
					case '_':
						newName.append("_");
						break;
					case '0':
						newName.append("/");
						break;
					case '1':
						newName.append(":");
						break;
					default:
						Log.w("Unrecognized escape in cache file name: %s. Ignoring.", name.substring(endex, endex + 2));
					}
					p = endex + 2;
				}
			}
			names[i] = newName.toString();
		}
		return names;
	}

	/**
	 * Gets a reference to the file on the local device for a remote resource.
	 * This will download the file from the remote server if needed, is not
	 * already present.
	 * 
	 * @param filename
	 *            The path of the file on the remote server, relative to the
	 *            server root
	 * @return A File object referring to the local copy of the remote file, or
	 *         null if the resource could not be downloaded.
	 */
	static public File getLocalFileForRemoteResource(String filename) {
		return getLocalFileForRemoteResource(filename, true);
	}

	static public File getLocalFileForRemoteResource(String filename, boolean fetch) {
		FileInfo state;
		synchronized (cacheFileState) {
			state = cacheFileState.get(filename);
			if (state == null) {
				state = new FileInfo();
				cacheFileState.put(filename, state);
			}
		}

		boolean shouldFetch = false;
		synchronized (state) {
			do {
				switch (state.state) {
				case UNKNOWN:
					// no information about the file. It may be in the cache,
					// so treat it like a missing file.
					
					// fall through to MISSING
				case MISSING:
					// Mark the file as incoming so other threads wait. This
					// only needs to be done when fetching is true, because
					// otherwise the file will never get downloaded anyway.
					if (fetch) {
						state.state = FileState.INCOMING;
					}
					shouldFetch = true;
					break;

				case INCOMING:
					// it's already on its way, or something is checking it. If
					// we aren't fetching, then we don't care.
					if (fetch) {
						// wait for the other thread to finish downloading
						// (or not downloading) the file.
						try {
							state.wait();
						} catch (InterruptedException e) {
							// ignored; the loop checks the state again.
						}
					}
					break;

				case PRESENT:
					// the easiest case of them all.
					if (state.file.exists()) {
						return state.file;
					} else {
						// we knew the file was there, but now it's gone. So we
						// have to get it again.
						state.file = null;
						if (fetch) {
							// As above, we only fetch if the thread that wants
							// the file is actually going to require it.
							state.state = FileState.INCOMING;
						} else {
							state.state = FileState.MISSING;
						}
						shouldFetch = true;
					}
					break;
				}
			} while (state.state == FileState.INCOMING && !shouldFetch && fetch);
		}

		if (shouldFetch) {
			if (fetch) {
				// Fetch the file. This will update the state.
				fetchRemoteResource(state, filename);
			} else {
				// Only check for the cached version.
				checkCachedFile(state, filename, false);
			}
		}

		synchronized (state) {
			if (state.state == FileState.PRESENT) {
				return state.file;
			} else {
				return null; // failed to download the file.
			}
		}
	}

	/**
	 * Determines whether the remote file path specified refers to a package of
	 * related files.
	 * 
	 * @param remotePackageName
	 *            The path of the object on the remote server, relative to the
	 *            server root
	 * @return true if the remote name refers to a package, false otherwise
	 */
	public static boolean isRemotePackage(String remotePackageName) {
		String pathLower = remotePackageName.toLowerCase();
		return pathLower.contains(".tar.gz");
	}

	/**
	 * @return A File object referring to the unpacked version of the remote
	 *         resource on the network, adhering to the remote packaging system,
	 *         or null if the package could not be loaded.
	 */
	static public File getLocalFileForRemotePackageResource(String remoteObjectName) {
		String onlyFileName = RemoteResource.resourceNameFromURL(remoteObjectName);
		String packagePath = RemoteResource.packageNameFromURL(remoteObjectName);
		boolean valid = RemotePackageManager.getSharedManager().loadPackage(packagePath, null);
		File resourceFile = null;
		if (valid) {
			resourceFile = new File(RemotePackageManager.getSharedManager().pathForFile(onlyFileName, packagePath));
		}
		return resourceFile;
	}

	/*
	 * Removes the resource name from a package name URL, leaving just the
	 * website and package name.
	 */
	public static String packageNameFromURL(final String url) {
		int resourceColonIndex = url.lastIndexOf(":");
		return url.substring(0, resourceColonIndex);
	}

	/*
	 * Removes the package name from a package name URL, leaving just the
	 * resource name.
	 */
	public static String resourceNameFromURL(final String url) {
		int resourceColonIndex = url.lastIndexOf(":");
		return url.substring(resourceColonIndex + 1);
	}

	private static boolean checkCachedFile(FileInfo info, String filename, boolean force) {
		File file = getCacheFile(filename);

		boolean ret = false;
		if (file.exists()) {
			synchronized (info) {
				// unless forced, leave a file that another thread is fetching
				// alone.
				if (force || info.state != FileState.INCOMING) {
					info.file = file;
					info.state = FileState.PRESENT;
					ret = true;
					info.notifyAll();
				}
			}
		}

		return ret;
	}

	private static int matchesVariable(final String str, final int pos, final String var) {
		final int len = var.length();
		if (!str.regionMatches(pos, var, 0, len)) {
			return 0;
		}
		return len;
	}

	private static String doVariableSubstitutions(String name) {
		int len = name.length();
		StringBuilder ret = null;
		int start = 0;
		while (start < len) {
			int dollar = name.indexOf('$', start);
			if (dollar < 0) {
				break;
			}

			if (ret == null) {
				ret = new StringBuilder();
			}
			ret.append(name, start, dollar);
			start = dollar + 1;
			int match = 0;
			if ((match = matchesVariable(name, start, "build")) != 0) {
				ret.append(Layout.getBuildName("androidmarket"));
			} else if ((match = matchesVariable(name, start, "screenWidth")) != 0) {
				ret.append((int) Director.nominalScreenSize.width);
			} else if ((match = matchesVariable(name, start, "screenHeight")) != 0) {
				ret.append((int) Director.nominalScreenSize.height);
			} else if ((match = matchesVariable(name, start, "$")) != 0) {
				ret.append("$");
			}
			start += match;
		}
		if (ret == null) {
			return name;
		}
		ret.append(name, start, name.length());
		return ret.toString();
	}

	private static void fetchRemoteResource(FileInfo info, String filename) {
		if (checkCachedFile(info, filename, true)) {
			// found in the cache!
			return;
		}

		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		File file = null;
		File part = null;
		try {
			file = getCacheFile(filename);

			if (filename.startsWith(APP_REMOTE_PREFIX)) {
				if (REMOTE_PREFIX == null) {
					// try to set the appname from our package name
					String appName = ConcreteApplication.getConcreteApplication().getPackage();
					int dot = appName.lastIndexOf('.');
					if (dot >= 0 && dot < appName.length() - 1) {
						appName = appName.substring(dot + 1);
					}
					setAppName(appName);
				}
				String resName = filename.substring(APP_REMOTE_PREFIX.length());
				resName = doVariableSubstitutions(resName);
				filename = REMOTE_PREFIX + "/" + resName;
			}

			URL url;
			if (filename.startsWith("http:") || filename.startsWith("https:")) {
				url = HTTPUtils.createURLByAppendingParameters(AppInstanceInfo.getParametersForServer(true, false), filename);
			} else {
				try {
					url = new URL(filename);
				} catch (MalformedURLException murle) {
					Log.tagE("RemoteResource", "Invalid URL.", murle);

					synchronized (info) {
						info.state = FileState.MISSING;
						info.notifyAll();
					}
					file.delete();
					return;
				}
			}
			
			Log.tagD("RemoteResource", "Downloading resource from %s", url);
			URLConnection connection = url.openConnection();
			inputStream = connection.getInputStream();

			// The download goes to a file beside the cache folder and is moved into it only once
			// complete, so a download cut short is never taken for a cached resource.
			file.getParentFile().mkdirs();
			part = new File(file.getParentFile().getParentFile(), file.getName() + ".part");
			outputStream = new FileOutputStream(part);

			byte[] tempBuffer = new byte[65520];
			boolean done = false;
			long total = 0;

			while (!done) {
				int bytesRead = inputStream.read(tempBuffer);
				if (bytesRead >= 0) {
					outputStream.write(tempBuffer, 0, bytesRead);
					total += bytesRead;
				} else {
					done = true;
				}
			}
			outputStream.close();
			if (connection.getContentLengthLong() >= 0 && total != connection.getContentLengthLong()) {
				throw new IOException("Download ended after " + total + " of " + connection.getContentLengthLong() + " bytes");
			}
			if (!part.renameTo(file)) {
				throw new IOException("Cannot move " + part + " to " + file);
			}

		} catch (IOException e) {
			Log.tagE("RemoteResource", "Error loading resource %s", e, filename);
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e2) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e2) {
				}
			}
			if (part != null) {
				part.delete();
			}
			if (file != null) {
				file.delete();
				file = null;
			}
		} catch (Throwable t) {
			// remove the partial file and wake up waiting threads before
			// passing the error on
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e2) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e2) {
				}
			}
			if (part != null) {
				part.delete();
			}
			if (file != null) {
				file.delete();
			}
			synchronized (info) {
				info.state = FileState.MISSING;
				info.notifyAll();
			}
			throw t;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e2) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e2) {
				}
			}
		}

		synchronized (info) {
			if (file != null) {
				info.state = FileState.PRESENT;
				info.file = file;
			} else {
				info.state = FileState.MISSING;
			}
			info.notifyAll();
		}
	}

	private static File getCacheFile(String filename) {
		filename = filename.replace("_", "__");
		filename = filename.replace("/", "_0");
		filename = filename.replace(":", "_1");
		return Store.getFile(CACHE_FILE_NAME_PREFIX + filename, Store.StoreLocationType.CACHE);
	}

}
