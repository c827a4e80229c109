/*
 * Stand-in for the Welronix engine's PLStateSaver: saves values and PLSavable objects as a text property list.
 * Every object is saved once, in a table, and referred to by its index, so shared objects and cycles survive:
 * { root = { key = value; ... }; objects = ( { class = "a.B"; state = { ... }; }, ... ); }
 * A reference is { ref = 3; }, null in a list is { }. Ints and bytes are numbers, booleans YES/NO.
 * Use: new PLStateSaver(), putSavable("game", game), getData(); read back with new PLStateLoader(data).
 */
package com.welronix.system.saving.propertylist;

import com.welronix.system.saving.StateSaverException;
import com.welronix.util.Dictionary;
import com.welronix.util.PropertyListFetcher;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;

public class PLStateSaver {
	private final Dictionary values;
	private final IdentityHashMap<Object, Integer> ids;
	private final ArrayList<Object> objects;

	public PLStateSaver() {
		this(new Dictionary(), new IdentityHashMap<Object, Integer>(), new ArrayList<Object>());
	}

	private PLStateSaver(Dictionary values, IdentityHashMap<Object, Integer> ids, ArrayList<Object> objects) {
		this.values = values;
		this.ids = ids;
		this.objects = objects;
	}

	public void putInt(String key, int value) {
		values.put(key, Integer.toString(value));
	}

	public void putByte(String key, byte value) {
		values.put(key, Byte.toString(value));
	}

	public void putBoolean(String key, boolean value) {
		values.put(key, value ? "YES" : "NO");
	}

	/** A null object is not stored; getSavable then gives null. */
	public void putSavable(String key, PLSavable object) throws StateSaverException {
		if (object == null)
			values.remove(key);
		else
			values.put(key, encode(object));
	}

	public void putArray(String key, Object[] array) throws StateSaverException {
		putEncodedList(key, Arrays.asList(array));
	}

	/** Elements may be PLSavable objects, numbers, booleans, strings or null. */
	public void putEncodedList(String key, List<?> list) throws StateSaverException {
		ArrayList<Object> encoded = new ArrayList<Object>(list.size());
		for (Object o : list)
			encoded.add(encode(o));
		values.put(key, encoded);
	}

	private Object encode(Object o) throws StateSaverException {
		if (o == null)
			return new Dictionary();
		if (o instanceof Boolean)
			return (Boolean) o ? "YES" : "NO";
		if (o instanceof Number || o instanceof String)
			return o.toString();
		if (!(o instanceof PLSavable))
			throw new StateSaverException("Cannot save a " + o.getClass().getName());
		Integer id = ids.get(o);
		if (id == null) {
			id = objects.size();
			ids.put(o, id);
			Dictionary entry = new Dictionary();
			Dictionary state = new Dictionary();
			entry.put("class", o.getClass().getName());
			entry.put("state", state);
			objects.add(entry);
			((PLSavable) o).saveState(new PLStateSaver(state, ids, objects));
		}
		Dictionary ref = new Dictionary();
		ref.put("ref", id.toString());
		return ref;
	}

	public byte[] getData() {
		Dictionary d = new Dictionary();
		d.put("root", values);
		d.put("objects", objects);
		return PropertyListFetcher.toText(d).getBytes(StandardCharsets.UTF_8);
	}
}
