/* Stand-in for the Welronix engine's HTTPUtils: appends URL-encoded query parameters to a URL. */
package com.welronix.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HTTPUtils {
	public static URL createURLByAppendingParameters(Map<String, String> parameters, String url) throws MalformedURLException {
		StringBuilder sb = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> e : parameters.entrySet()) {
				sb.append(separator).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
		return new URL(sb.toString());
	}
}
