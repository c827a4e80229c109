/*
 * Callbacks a console input field uses to report edits, fetch autocomplete words and submit
 * commands.
 */
package com.welronix.ginrummy.node;

public interface DevConsoleDelegate {
	void inputTextChanged(String input);
	String[] getAutocompleteOptions();
	boolean processInputText(String input);
}
