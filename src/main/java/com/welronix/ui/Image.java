/*
 * Turns layout names into drawable images backed by textures. initStatics reads the layout
 * metadata, records every declared subimage rectangle and creates the cache; it must run before
 * getImage, which uses both. getImage returns a cached Image when one exists. Otherwise it builds
 * a subimage by cropping its parent, or builds a plain image from an existing or newly created
 * texture using the metadata's scale and format. Each Image stores its pixel rectangle and the
 * matching fractional texture coordinates.
 */
package com.welronix.ui;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.layout.Layout;
import com.welronix.ui.gl.BitmapTextureDataProvider;
import com.welronix.ui.gl.ScaledImageDataProvider;
import com.welronix.ui.gl.Texture2D;
import com.welronix.util.Dictionary;
import com.welronix.util.Log;
import com.welronix.util.Rect;
import com.welronix.util.Size;
import com.welronix.util.WeakValueHashMap;

import java.util.HashMap;

/**
 * <p>
 * Represents an image in memory. Optionally, the image can be a subimage from a larger image.
 * </p>
 * <p>
 * Also handles loading all of the images specified in Layout. It combines the file map and metadata map specified in the layout, so that
 * only the front-facing names from the .layout file are used.
 * </p>
 */
public class Image 
{
	/**
	 * Layout metadata keyed by image name; getImage reads each image's "scale" and "format" from
	 * it.
	 */
	private static Dictionary bitmapMetadata;
	/**
	 * Images already built, keyed by the name passed to getImage; null until initStatics runs.
	 */
	private static WeakValueHashMap<String, Image> cache;

	private String imageName;

	private Texture2D texture;
	/**
	 * Pixel rectangle inside the texture; x and y stay 0 for a whole-texture image.
	 */
	private int w, h, x, y;
	/**
	 * Texture coordinates as fractions of the texture size, from 0 to 1.
	 */
	private float left, right, top, bottom;
	
	private static class ImageRect {
		public String parentCommonName;
		public int x, y, w, h;
		public String cacheName;
		
		public ImageRect(String parentName, int x, int y, int w, int h) {
			this.parentCommonName = parentName;
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			// Built from the parent's file-map value and the rectangle. For example, a parent
			// mapped to "a.png" with rect 4,8,16,16 gives "a.png/4/8/16/16"; in this code it is
			// only used by toString.
			this.cacheName = Layout.getUniversalFileMap().getString(parentName) + "/" + x + "/" + y + "/" + w + "/" + h;
		}
		
		@Override
		public String toString() {
			return "ImageRect: " + cacheName;
		}
	}
	
	/**
	 * Subimage name mapped to its parent and rectangle. If two parents declare the same subimage
	 * name, the later put replaces the earlier one.
	 */
	private static final HashMap<String, Image.ImageRect> imageRects = new HashMap<String, Image.ImageRect>();
	
	/**
	 * The layout is loaded before the cache exists, so getImage cannot run against a half-built
	 * table.
	 */
	public static void initStatics() {
		loadFromLayout();
		cache = new WeakValueHashMap<String, Image>();
		ConcreteApplication.getConcreteApplication().runOnMemoryWarning(new Runnable() {
			public void run() {
				flushCache();
			}
		});
	}
		
	private static void flushCache() {
		synchronized (Image.class) {
		}
	}
	
	private static synchronized void loadFromLayout() {
		bitmapMetadata = Layout.getUniversalMetadataMap();

		for (String name : Layout.getUniversalFileMap().keySet()) {
			Dictionary metadata = bitmapMetadata.getDictionary(name);
			if (metadata != null) {
				Dictionary subimageDict = metadata.getDictionary("subimages");
				if (subimageDict != null) {
					for (String subimage : subimageDict.keySet()) {
						Rect rect = subimageDict.getRect(subimage);
						if (rect != null) {
							// The float rect is truncated by the casts, so 10.7 becomes 10.
							imageRects.put(subimage, new ImageRect(name, (int)rect.x, (int)rect.y, (int)rect.width, (int)rect.height));
						} else {
							// Subimage entries that are not rectangles are logged and skipped.
							Log.tagW("Image", "Found stray key-value pair in subimage dictionary for %s: %s=%s", name, subimage, subimageDict.getObject(subimage));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Gets an image by name. The name parameter is the same file name or subimage name as used in the Layout.layout file.
	 */
	public static synchronized Image getImage(String imageName) {
		Image image = null;
		if (imageName != null) {
			ImageRect subimageInfo = imageRects.get(imageName);
			image = cache.get(imageName);
			if (image == null) {
				if (subimageInfo != null) {
					// The recursive call loads and caches the parent first. If the parent is
					// itself a subimage, getSubimage adds the parent's offset.
					image = getImage(subimageInfo.parentCommonName).getSubimage(subimageInfo.x, subimageInfo.y, subimageInfo.w, subimageInfo.h);
				} else {
					// A texture already registered under this name is reused before a new one is
					// created.
					Texture2D texture = Texture2D.getTextureForKey(imageName);
					if (texture == null) {
					Dictionary imageAttributes = bitmapMetadata.getDictionary( imageName, true );
					// Any scale other than 1 goes through ScaledImageDataProvider; otherwise the
					// "format" attribute picks the plain file provider.
					float scale = imageAttributes.getFloat("scale", Layout.DEFAULT_IMAGE_SCALE);
					texture = Texture2D.createTextureWithProvider (scale != 1 ? 
												ScaledImageDataProvider.createWithName(imageName,scale) :
												Texture2D.textureProviderForFilename( imageName, 
														BitmapTextureDataProvider.Format.getFormatFromString( imageAttributes.getString("format", null ) ) ),
												imageName);
					}
					if (texture != null) {
						image = new Image(texture);
					}
				}
				if (image == null) {
					// subimageInfo is null here for plain names, so the message shows "null".
					throw new RuntimeException(String.format("Error loading image: %s (%s)", imageName, subimageInfo));
				}
				// The name is set after construction so that a subimage carries its own name, not
				// the parent name that getSubimage copied.
				image.imageName = imageName;
				cache.put(imageName, image);
			}
		}
		return image;
	}
	
	public Image(Texture2D texture) {
		this.texture = texture;
		w = texture.getWidth();
		h = texture.getHeight();
		left = 0f;
		right = 1f;
		top = 0f;
		bottom = 1f;
	}
	
	public Image(Texture2D texture, int x, int y, int w, int h) {
		this.texture = texture;
		float texWidth = (float)texture.getWidth();
		float texHeight = (float)texture.getHeight();
		// For example, a 256-pixel-wide texture with x=64 and w=32 gives left 0.25 and right
		// 0.375.
		left = x / texWidth;
		right = (x + w) / texWidth;
		top = y / texHeight;
		bottom = (y + h) / texHeight;
		this.w = w;
		this.h = h;
		this.x = x;
		this.y = y;
	}
	
	public Image getSubimage(int start_x, int start_y, int sub_width, int sub_height) {
		// The offsets are relative to this image, so a subimage of a subimage lands correctly in
		// the shared texture.
		Image ret = new Image(texture, this.x + start_x, this.y + start_y, sub_width, sub_height);
		ret.imageName = imageName;
		return ret;
	}

	public int getX() 
	{
		return x;
	}
	
	public int getY() 
	{
		return y;
	}
	
	public int getWidth() 
	{
		return w;
	}
	
	public int getHeight() 
	{
		return h;
	}

	public Size getSize()
	{
		return new Size(w, h);
	}
	
	public float getLeft() 
	{
		return left;
	}
	
	public float getTop() 
	{
		return top;
	}
	
	public float getBottom() 
	{
		return bottom;
	}

	public float getRight()
	{
		return right;
	}
	
	public Texture2D getTexture() 
	{
		return texture;
	}
	
	/**
	 * Returns the original name of the image, which is the filename used in the layout, or the subimage name used in the .layout file.
	 */
	public String getImageName() 
	{
		return imageName;
	}

	@Override
	public String toString() {
		return imageName + getSize();
	}
}
