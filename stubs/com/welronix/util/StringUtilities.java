/* Stand-in for the Welronix engine's StringUtilities: string joining as the developer console calls it. */
package com.welronix.util;

import java.util.Collection;

public class StringUtilities {
	public static String componentsJoinedByString(Collection<?> components, String separator) {
		StringBuilder sb = new StringBuilder();
		for (Object o : components) {
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(o);
		}
		return sb.toString();
	}
}
