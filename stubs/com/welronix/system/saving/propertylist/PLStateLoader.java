/*
 * Stand-in for the Welronix engine's PLStateLoader: reads what PLStateSaver wrote (format there). Each object is
 * built once, on its first reference, through its (PLStateLoader) or no-argument constructor, registered, then
 * given initWithStateLoader; a reference met again (a cycle) gives the same object. Numbers in lists come back
 * as Integer.
 */
package com.welronix.system.saving.propertylist;

import com.welronix.system.saving.StateSaverException;
import com.welronix.util.Dictionary;
import com.welronix.util.PropertyListFetcher;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PLStateLoader {
	private final Dictionary values;
	private final List<Object> objects;
	private final PLSavable[] built;

	public PLStateLoader(byte[] data) throws StateSaverException {
		Dictionary d;
		try {
			Object o = PropertyListFetcher.parse(new String(data, StandardCharsets.UTF_8));
			d = o instanceof Dictionary ? (Dictionary) o : null;
		} catch (IllegalArgumentException e) {
			throw new StateSaverException(e);
		}
		if (d == null || d.getDictionary("root") == null || d.getList("objects") == null)
			throw new StateSaverException("Not saved state");
		values = d.getDictionary("root");
		objects = d.getList("objects");
		built = new PLSavable[objects.size()];
	}

	private PLStateLoader(Dictionary values, List<Object> objects, PLSavable[] built) {
		this.values = values;
		this.objects = objects;
		this.built = built;
	}

	public int getInt(String key) {
		return PropertyListFetcher.convertToInt(values.get(key), 0);
	}

	public byte getByte(String key) {
		return (byte) getInt(key);
	}

	public boolean getBoolean(String key) {
		return PropertyListFetcher.convertToBoolean(values.get(key), false);
	}

	public PLSavable getSavable(String key) throws StateSaverException {
		Object o = values.get(key);
		return o == null ? null : (PLSavable) decode(o);
	}

	/** The list under key, or null if there is none. */
	@SuppressWarnings("unchecked")
	public <T> List<T> getList(String key) throws StateSaverException {
		Object o = values.get(key);
		if (!(o instanceof List))
			return null;
		ArrayList<Object> ret = new ArrayList<Object>();
		for (Object e : (List<Object>) o)
			ret.add(decode(e));
		return (List<T>) ret;
	}

	private Object decode(Object o) throws StateSaverException {
		if (o instanceof Dictionary) {
			Dictionary d = (Dictionary) o;
			return d.isEmpty() ? null : object(PropertyListFetcher.convertToInt(d.get("ref"), -1));
		}
		try {
			return Integer.valueOf((String) o);
		} catch (RuntimeException e) {
			return o;
		}
	}

	private PLSavable object(int id) throws StateSaverException {
		if (id < 0 || id >= built.length || !(objects.get(id) instanceof Dictionary))
			throw new StateSaverException("Bad object reference " + id);
		if (built[id] != null)
			return built[id];
		Dictionary entry = (Dictionary) objects.get(id);
		PLStateLoader loader = new PLStateLoader(entry.getDictionary("state", true), objects, built);
		try {
			Class<?> c = Class.forName(entry.getString("class"));
			Constructor<?> constructor;
			Object obj;
			try {
				constructor = c.getDeclaredConstructor(PLStateLoader.class);
				constructor.setAccessible(true);
				obj = constructor.newInstance(loader);
			} catch (NoSuchMethodException e) {
				constructor = c.getDeclaredConstructor();
				constructor.setAccessible(true);
				obj = constructor.newInstance();
			}
			built[id] = (PLSavable) obj;
		} catch (InvocationTargetException e) {
			throw new StateSaverException(e.getCause());
		} catch (ReflectiveOperationException | ClassCastException | NullPointerException e) {
			throw new StateSaverException(e);
		}
		built[id].initWithStateLoader(loader);
		return built[id];
	}
}
