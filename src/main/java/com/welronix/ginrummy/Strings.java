/*
 * Looks up localized text by key from two StringFetcher sources: "messages" for general strings
 * and "tutorials" for instruction text. Each can return a single string or a list. Both fetchers
 * are created once, when the class loads, and shared by every call.
 */
package com.welronix.ginrummy;

import com.welronix.system.StringFetcher;

import java.util.List;

public class Strings 
{
	private static final boolean ASSERT_MESSAGE_EXISTS = false;
	private static final boolean RETURN_STRING_KEY = true;
	
	private static final StringFetcher messages = StringFetcher.getStringFetcher("messages");
	private static final StringFetcher instructions = StringFetcher.getStringFetcher("tutorials");
	
	public static String getString(String key)
	{
		return messages.getString(key);
	}
	
	public static List<String> getStringArray(String key)
	{
		return messages.getStringList(key);
	}
	
	public static String getInstructionsString(String key)
	{
		return instructions.getString(key);
	}
	
	public static List<String> getInstructionsStringArray(String key)
	{
		return instructions.getStringList(key);
	}
}
