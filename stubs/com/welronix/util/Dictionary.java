/*
 * Stand-in for the Welronix engine's Dictionary: an ordered String-keyed map parsed from the text property-list
 * format (see PropertyListFetcher). Values are String, Dictionary or ArrayList; the typed getters parse strings:
 * numbers, YES/NO/true/false/1/0, points "x y", sizes "w h", rects "x y w h", insets "top left bottom right",
 * colours "r g b a" (0..1) or "#RRGGBB"/"#RRGGBBAA", AnchorAlignment names, fonts "name size".
 */
package com.welronix.util;

import com.welronix.ui.Font;
import com.welronix.ui.Image;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Dictionary extends LinkedHashMap<String, Object> {
	public Dictionary() {
	}

	public Dictionary(Map<String, ?> map) {
		super(map);
	}

	public Object getObject(String key) {
		return get(key);
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		Object o = get(key);
		return (o instanceof String || o instanceof Number || o instanceof Boolean) ? o.toString() : defaultValue;
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		return PropertyListFetcher.convertToInt(get(key), defaultValue);
	}

	public float getFloat(String key) {
		return getFloat(key, 0);
	}

	public float getFloat(String key, float defaultValue) {
		return PropertyListFetcher.convertToFloat(get(key), defaultValue);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return PropertyListFetcher.convertToBoolean(get(key), defaultValue);
	}

	public Point getPoint(String key) {
		return getPoint(key, null);
	}

	public Point getPoint(String key, float x, float y) {
		return getPoint(key, new Point(x, y));
	}

	/** A new Point each call (callers change it), or defaultValue. */
	public Point getPoint(String key, Point defaultValue) {
		float[] f = PropertyListFetcher.convertToFloats(get(key), 2);
		return f == null ? defaultValue : new Point(f[0], f[1]);
	}

	public Size getSize(String key) {
		return getSize(key, null);
	}

	public Size getSize(String key, Size defaultValue) {
		float[] f = PropertyListFetcher.convertToFloats(get(key), 2);
		return f == null ? defaultValue : new Size(f[0], f[1]);
	}

	public Rect getRect(String key) {
		float[] f = PropertyListFetcher.convertToFloats(get(key), 4);
		return f == null ? null : new Rect(f[0], f[1], f[2], f[3]);
	}

	public Insets getInsets(String key) {
		return getInsets(key, null);
	}

	public Insets getInsets(String key, Insets defaultValue) {
		float[] f = PropertyListFetcher.convertToFloats(get(key), 4);
		return f == null ? defaultValue : new Insets(f[0], f[1], f[2], f[3]);
	}

	public RGBAColor getColor(String key) {
		return getColor(key, null);
	}

	public RGBAColor getColor(String key, RGBAColor defaultValue) {
		Object o = get(key);
		if (o instanceof String && ((String) o).startsWith("#")) {
			String hex = ((String) o).substring(1);
			if (hex.length() == 6)
				hex += "ff";
			if (hex.length() != 8)
				return defaultValue;
			try {
				long v = Long.parseLong(hex, 16);
				return new RGBAColor(((v >> 24) & 255) / 255f, ((v >> 16) & 255) / 255f, ((v >> 8) & 255) / 255f, (v & 255) / 255f);
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		float[] f = PropertyListFetcher.convertToFloats(o, 4);
		if (f == null)
			f = PropertyListFetcher.convertToFloats(o, 3);
		if (f == null)
			return defaultValue;
		return new RGBAColor(f[0], f[1], f[2], f.length == 4 ? f[3] : 1);
	}

	public AnchorAlignment getAlignment(String key) {
		return getAlignment(key, AnchorAlignment.TOP_LEFT);
	}

	public AnchorAlignment getAlignment(String key, AnchorAlignment defaultValue) {
		String s = getString(key);
		if (s != null) {
			for (AnchorAlignment a : AnchorAlignment.values())
				if (a.name().equalsIgnoreCase(s.trim().replace(' ', '_')))
					return a;
		}
		return defaultValue;
	}

	/** A font given as "name size" (the asset name of a .ttf, then the size in pixels), or null. */
	public Font getFont(String key) {
		String s = getString(key);
		int space = s == null ? -1 : s.trim().lastIndexOf(' ');
		if (space < 0)
			return null;
		s = s.trim();
		return Font.getFont(s.substring(0, space).trim(), PropertyListFetcher.convertToInt(s.substring(space + 1), 0));
	}

	/** The image named by the string under key (see Image.getImage), or defaultValue if there is none. */
	public Image getImage(String key, Image defaultValue) {
		String name = getString(key);
		return name == null ? defaultValue : Image.getImage(name);
	}

	public Dictionary getDictionary(String key) {
		return getDictionary(key, false);
	}

	/** The dictionary under key; if there is none and create is set, a new empty one stored under key. */
	public Dictionary getDictionary(String key, boolean create) {
		Object o = get(key);
		if (o instanceof Dictionary)
			return (Dictionary) o;
		if (!create)
			return null;
		Dictionary d = new Dictionary();
		put(key, d);
		return d;
	}

	@SuppressWarnings("unchecked")
	public List<Object> getList(String key) {
		Object o = get(key);
		return o instanceof List ? (List<Object>) o : null;
	}

	public List<String> getStringList(String key) {
		List<Object> list = getList(key);
		if (list == null)
			return null;
		ArrayList<String> ret = new ArrayList<String>(list.size());
		for (Object o : list)
			ret.add(o == null ? null : o.toString());
		return ret;
	}

	/**
	 * Walks a dotted path ("app.GameScene.KnockBox"). Missing dictionaries on the way are created and stored
	 * when create is set; otherwise a missing one gives null.
	 */
	public Dictionary getChildDictionary(String path, boolean create) {
		Dictionary d = this;
		for (String part : path.split("\\.")) {
			d = d.getDictionary(part, create);
			if (d == null)
				return null;
		}
		return d;
	}

	/** A new dictionary: other's entries overlaid by this one's; nested dictionaries merge the same way. */
	public Dictionary getMergedDictionary(Dictionary other) {
		Dictionary ret = other == null ? new Dictionary() : other.deepCopy();
		for (Map.Entry<String, Object> e : entrySet()) {
			Object mine = e.getValue();
			Object theirs = ret.get(e.getKey());
			if (mine instanceof Dictionary && theirs instanceof Dictionary)
				ret.put(e.getKey(), ((Dictionary) mine).getMergedDictionary((Dictionary) theirs));
			else
				ret.put(e.getKey(), copy(mine));
		}
		return ret;
	}

	/**
	 * A new dictionary: the style at the dotted path childStyle merged over the style rootStyle (either may be null or
	 * missing). A style with a "parent" key (the path of another style) is merged over that style first.
	 */
	public Dictionary getMergedChildDictionary(String childStyle, String rootStyle) {
		Dictionary root = resolveStyle(rootStyle, 0);
		return resolveStyle(childStyle, 0).getMergedDictionary(root);
	}

	private Dictionary resolveStyle(String style, int depth) {
		Dictionary d = style == null ? null : getChildDictionary(style, false);
		if (d == null)
			return new Dictionary();
		String parent = d.getString("parent");
		if (parent == null || parent.equals(style) || depth > 16)
			return d.deepCopy();
		return d.getMergedDictionary(resolveStyle(parent, depth + 1));
	}

	private Dictionary deepCopy() {
		Dictionary ret = new Dictionary();
		for (Map.Entry<String, Object> e : entrySet())
			ret.put(e.getKey(), copy(e.getValue()));
		return ret;
	}

	private static Object copy(Object o) {
		if (o instanceof Dictionary)
			return ((Dictionary) o).deepCopy();
		if (o instanceof List) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Object e : (List<?>) o)
				list.add(copy(e));
			return list;
		}
		return o;
	}

	@Override
	public String toString() {
		return PropertyListFetcher.toText(this).trim();
	}
}
