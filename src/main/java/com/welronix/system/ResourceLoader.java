/*
 * Resolves resource names to input streams and bitmaps. Names containing "://" go through
 * RemoteResource: as a package entry when the name contains ".tar.gz", otherwise as a cached
 * download. Other names are looked up in the layout's universal file map, trying a
 * variant-suffixed name first when a variant is set, and are opened from the app's assets. Every
 * opened stream is checked for a GZIP header and wrapped in a decompressor when one is found.
 * Callers share one instance, and the static context and name map are shared by all of them; the
 * map is loaded lazily on first lookup.
 */
package com.welronix.system;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welronix.system.layout.Layout;
import com.welronix.util.Dictionary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

public class ResourceLoader {
	private static ResourceLoader sharedLoader = new ResourceLoader();
	private String variant;
	
	public static ResourceLoader getInstance() {
		return sharedLoader;
	}

	private static Dictionary universalNameMap;

	/**
	 * The map is loaded before the null check, so even a null name triggers the first load. The
	 * variant name wins over the plain name, and the mapped value has any leading slash stripped;
	 * an unmapped name yields null, because getResourceName passes null through.
	 */
	public String assetNameForResourceNamed(String resourceName) {
		if (universalNameMap == null) {
			universalNameMap = Layout.getUniversalFileMap();
		}
		if (resourceName == null) {
			return null;
		}
		
		if (variant != null) {
			String variantName = getVariantResourceName(resourceName);
			String mappedName = universalNameMap.getString(variantName);
			if (mappedName != null) {
				return getResourceName(mappedName);
			}
		}
		
		String mappedName = universalNameMap.getString(resourceName);
		mappedName = getResourceName(mappedName);
		return mappedName;
	}

	/**
	 * Inserts the variant before the last dot, so with variant "$hd" the name "bg.png" becomes
	 * "bg$hd.png" and "bg" becomes "bg$hd".
	 */
	private String getVariantResourceName(String resourceName) {
		int lastDotIndex = resourceName.lastIndexOf('.');
		if (lastDotIndex == -1) {
			resourceName += variant;
		} else {
			resourceName = resourceName.substring(0, lastDotIndex) + variant + resourceName.substring(lastDotIndex, resourceName.length());
		}
		return resourceName;
	}

	/**
	 * Prefixes "$", so "hd" is stored as "$hd"; null turns variant lookups off.
	 */
	public void setVariantName(String variantName) {
		if (variantName == null) {
			this.variant = null;
		} else {
			this.variant = "$" + variantName;
		}
	}
	
	/**
	 * Any name containing "://" counts as remote, whatever its scheme.
	 */
	public boolean isRemoteResource(String resourceName) {
		int colonIndex = resourceName.indexOf("://");
		return (colonIndex != -1);
	}

    /**
     * Unlike assetNameForResourceNamed, this checks the plain name before the variant name.
     */
    public boolean localResourceExists(String resourceName) {
        if (universalNameMap == null) {
            universalNameMap = Layout.getUniversalFileMap();
        }
        
        boolean existsDirectly = universalNameMap.containsKey(resourceName);
        if (existsDirectly) {
            return true;
        }
        
        if (variant != null) {
            resourceName = getVariantResourceName(resourceName);
            return (universalNameMap.containsKey(resourceName));
        }
        
        return false;
    }
    
    /**
     * Set from the application when the class loads; setContext replaces it for every caller.
     */
    private static Context context = ConcreteApplication.getConcreteApplication();
	private ResourceLoader() {
	}
	public static void setContext(Context appContext) {
		context = appContext;
	}
	/**
	 * Returns null when the download fails, the name has no map entry, or the stream can't be
	 * opened; an error while reading the header is rethrown wrapped in a RuntimeException.
	 */
	public InputStream loadResourceNamed(String resourceName) {
		if (isRemoteResource(resourceName)) {
			File localFile = null;
			boolean isPackage = RemoteResource.isRemotePackage(resourceName);
			if (isPackage) {
				localFile = RemoteResource.getLocalFileForRemotePackageResource(resourceName);
			} else {
				localFile = RemoteResource.getLocalFileForRemoteResource(resourceName);
			}
			if (localFile != null) {
				return loadFile(localFile);
			}
		} else {
			String localName = assetNameForResourceNamed(resourceName);
			if (localName != null) {
				return loadLocalResource(localName);
			}
		}
		return null;
	}
	public InputStream loadLocalResource(String resourceName) {
		try {
			// Strips a leading slash again, since callers may pass names straight in rather than
			// through the map.
			InputStream in = openLocalResourceStream(getResourceName(resourceName));
			return decompressStream(in);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	public InputStream loadFile(File file) {
		try {
			InputStream in = openFileStream(file);
			return decompressStream(in);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Opening errors are printed and turned into null rather than thrown.
	 */
	private static InputStream openLocalResourceStream(String resourceName) {
		InputStream rets = null;
		if (resourceName != null) {
			AssetManager assetManager = context.getAssets();
            try {
                rets = assetManager.open(resourceName);
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
		return rets;
	}
	
	private static InputStream openFileStream(File file) {
		InputStream rets = null;
		if (file != null) {
            try {
                rets = new FileInputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
		return rets;
	}
	
	private static InputStream decompressStream(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		
		// Check if the stream is GZIP compressed
		in = new PushbackInputStream(in, 2);
		byte[] header = new byte[2];
		// Reads up to two bytes and pushes back exactly what was read, so the returned stream
		// still starts at its first byte; Math.max covers the -1 that an empty stream returns.
		int headerRead = in.read(header);
		((PushbackInputStream) in).unread(header, 0, Math.max(headerRead, 0));
		// 0x1F 0x8B is the GZIP magic number; empty or one-byte streams are returned unwrapped.
		if (headerRead == 2 && (header[0] == (byte) 0x1F) && (header[1] == (byte) 0x8B)) {
			// GZIP compressed
			return new GZIPInputStream(in);
		}
		return in;
	}
	
	
	private static final String getResourceName(String resourceName) {
		if (resourceName != null && resourceName.startsWith("/")) {
			resourceName = resourceName.substring(1);
		}
		return resourceName;
	}
	
	
	/**
	 * Shared options with inScaled off, so bitmaps keep their pixel size instead of being scaled
	 * for screen density.
	 */
	private static BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	static {
		bitmapOptions.inScaled = false;
	}
	/**
	 * The stream opened here is always closed after decoding, whether or not decoding succeeds.
	 */
	public Bitmap loadBitmapNamed(String resourceName) {
		InputStream input = loadResourceNamed(resourceName);
		try {
			return loadBitmap(input);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
	}
	public Bitmap loadBitmap(InputStream input) {
        return BitmapFactory.decodeStream(input, null, bitmapOptions);
	}

}
