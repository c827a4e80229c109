/*
 * Stand-in for the Welronix engine's PropertyListFetcher: reads and writes the text property-list format
 * (dictionaries { key = value; }, arrays ( a, b ), quoted or bare strings, // and /* comments, lines starting
 * with #) and converts scalar values. Scalars stay strings; Dictionary's typed getters convert them.
 */
package com.welronix.util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PropertyListFetcher {
	private final String text;
	private int pos;

	private PropertyListFetcher(String text) {
		this.text = text;
	}

	/**
	 * Parses text: one value (a dictionary, array or string), or, when the text does not start with
	 * { or (, the entries "key = value;" of a dictionary without braces (as in .strings files).
	 */
	public static Object parse(String text) {
		PropertyListFetcher p = new PropertyListFetcher(text);
		Object ret;
		char c = p.peek();
		if (c == '{' || c == '(') {
			ret = p.readValue();
		} else {
			ret = p.readEntries(new Dictionary(), (char) 0);
		}
		if (p.peek() != 0)
			throw p.error("unexpected text after the end");
		return ret;
	}

	/** Reads a whole UTF-8 stream (closing it) and parses it as a dictionary; a null stream is a missing file. */
	public static Dictionary parseDictionary(InputStream in) throws IOException {
		if (in == null)
			throw new FileNotFoundException("No such property list");
		Object o = parse(readFully(in));
		if (!(o instanceof Dictionary))
			throw new IOException("Property list is not a dictionary");
		return (Dictionary) o;
	}

	static String readFully(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private IllegalArgumentException error(String what) {
		int line = 1;
		for (int i = 0; i < pos && i < text.length(); i++)
			if (text.charAt(i) == '\n')
				line++;
		return new IllegalArgumentException("Property list: " + what + " at line " + line);
	}

	/** Skips blanks and comments; returns the next character or 0 at the end. */
	private char peek() {
		int len = text.length();
		while (pos < len) {
			char c = text.charAt(pos);
			if (Character.isWhitespace(c)) {
				pos++;
			} else if (text.startsWith("//", pos) || (c == '#' && atLineStart())) {
				while (pos < len && text.charAt(pos) != '\n')
					pos++;
			} else if (text.startsWith("/*", pos)) {
				int end = text.indexOf("*/", pos + 2);
				if (end < 0)
					throw error("unclosed comment");
				pos = end + 2;
			} else {
				return c;
			}
		}
		return 0;
	}

	private boolean atLineStart() {
		for (int i = pos - 1; i >= 0; i--) {
			char c = text.charAt(i);
			if (c == '\n')
				return true;
			if (!Character.isWhitespace(c))
				return false;
		}
		return true;
	}

	private void expect(char c) {
		if (peek() != c)
			throw error("expected '" + c + "'");
		pos++;
	}

	private Object readValue() {
		char c = peek();
		if (c == '{') {
			pos++;
			Dictionary d = readEntries(new Dictionary(), '}');
			pos++;
			return d;
		}
		if (c == '(') {
			pos++;
			ArrayList<Object> list = new ArrayList<Object>();
			while (peek() != ')') {
				list.add(readValue());
				if (peek() == ',')
					pos++;
				else if (peek() != ')')
					throw error("expected ',' or ')'");
			}
			pos++;
			return list;
		}
		return readString();
	}

	/** Reads "key = value;" entries up to the closing character (not consumed; 0 means the end). */
	private Dictionary readEntries(Dictionary d, char close) {
		while (peek() != close) {
			if (peek() == 0)
				throw error("expected '" + close + "'");
			String key = readString();
			expect('=');
			d.put(key, readValue());
			if (peek() == ';')
				pos++;
			else if (peek() != close)
				throw error("expected ';'");
		}
		return d;
	}

	private String readString() {
		char c = peek();
		StringBuilder sb = new StringBuilder();
		if (c == '"') {
			pos++;
			while (true) {
				if (pos >= text.length())
					throw error("unclosed string");
				c = text.charAt(pos++);
				if (c == '"')
					break;
				if (c == '\\') {
					if (pos >= text.length())
						throw error("unclosed string");
					c = text.charAt(pos++);
					if (c == 'n')
						c = '\n';
					else if (c == 't')
						c = '\t';
				}
				sb.append(c);
			}
			return sb.toString();
		}
		while (pos < text.length() && isTokenChar(text.charAt(pos)))
			sb.append(text.charAt(pos++));
		if (sb.length() == 0)
			throw error(c == 0 ? "unexpected end" : "unexpected '" + c + "'");
		return sb.toString();
	}

	private static boolean isTokenChar(char c) {
		return Character.isLetterOrDigit(c) || ".-_$/:#+".indexOf(c) >= 0;
	}

	/** Writes a value (Dictionary or other Map, List, or a scalar as its string) in the text format. */
	public static String toText(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value, "");
		return sb.append('\n').toString();
	}

	private static void write(StringBuilder sb, Object value, String indent) {
		if (value instanceof Map) {
			sb.append("{\n");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(indent).append('\t');
				writeString(sb, String.valueOf(e.getKey()));
				sb.append(" = ");
				write(sb, e.getValue(), indent + '\t');
				sb.append(";\n");
			}
			sb.append(indent).append('}');
		} else if (value instanceof List) {
			sb.append('(');
			String sep = "";
			for (Object o : (List<?>) value) {
				sb.append(sep);
				write(sb, o, indent);
				sep = ", ";
			}
			sb.append(')');
		} else {
			writeString(sb, String.valueOf(value));
		}
	}

	private static void writeString(StringBuilder sb, String s) {
		boolean bare = s.length() > 0 && s.charAt(0) != '#';
		for (int i = 0; bare && i < s.length(); i++)
			bare = isTokenChar(s.charAt(i));
		if (bare) {
			sb.append(s);
			return;
		}
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c == '\n')
				sb.append("\\n");
			else
				sb.append(c);
		}
		sb.append('"');
	}

	/* ********** scalar conversions ********** */

	public static int convertToInt(Object o, int defaultValue) {
		if (o instanceof Number)
			return ((Number) o).intValue();
		if (o instanceof Boolean)
			return (Boolean) o ? 1 : 0;
		if (o instanceof String) {
			String s = ((String) o).trim();
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException e) {
				try {
					return (int) Double.parseDouble(s);
				} catch (NumberFormatException e2) {
					Boolean b = parseBoolean(s);
					if (b != null)
						return b ? 1 : 0;
				}
			}
		}
		return defaultValue;
	}

	public static float convertToFloat(Object o, float defaultValue) {
		if (o instanceof Number)
			return ((Number) o).floatValue();
		if (o instanceof String) {
			try {
				return Float.parseFloat(((String) o).trim());
			} catch (NumberFormatException e) {
				// not a number
			}
		}
		return defaultValue;
	}

	public static boolean convertToBoolean(Object o, boolean defaultValue) {
		if (o instanceof Boolean)
			return (Boolean) o;
		if (o instanceof Number)
			return ((Number) o).intValue() != 0;
		if (o instanceof String) {
			Boolean b = parseBoolean(((String) o).trim());
			if (b != null)
				return b;
		}
		return defaultValue;
	}

	private static Boolean parseBoolean(String s) {
		if (s.equalsIgnoreCase("YES") || s.equalsIgnoreCase("true") || s.equals("1"))
			return Boolean.TRUE;
		if (s.equalsIgnoreCase("NO") || s.equalsIgnoreCase("false") || s.equals("0"))
			return Boolean.FALSE;
		return null;
	}

	/** The numbers of a string "a b c ..." separated by spaces or commas, or null if o is not such a string of count numbers. */
	public static float[] convertToFloats(Object o, int count) {
		if (!(o instanceof String))
			return null;
		String[] parts = ((String) o).trim().split("[\\s,]+");
		if (parts.length != count)
			return null;
		float[] ret = new float[count];
		try {
			for (int i = 0; i < count; i++)
				ret[i] = Float.parseFloat(parts[i]);
		} catch (NumberFormatException e) {
			return null;
		}
		return ret;
	}
}
