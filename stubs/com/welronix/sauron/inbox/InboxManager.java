/*
 * Stand-in for Sauron's inbox (messages the maker's server sends the player): the messages are the
 * "inbox" list of Sauron.getConfig() (dictionaries with "title" and "body"); showInbox shows them in an
 * Android dialog and marks them read. How many are read is kept in the app's preferences.
 */
package com.welronix.sauron.inbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.welronix.sauron.Sauron;
import com.welronix.system.ConcreteApplication;
import com.welronix.util.Dictionary;

import java.util.ArrayList;
import java.util.List;

public class InboxManager {
	private static InboxManager sharedManager;

	public static synchronized InboxManager getSharedManager() {
		if (sharedManager == null)
			sharedManager = new InboxManager();
		return sharedManager;
	}

	private List<Object> getMessages() {
		Dictionary config = Sauron.getConfig();
		List<Object> messages = config == null ? null : config.getList("inbox");
		return messages == null ? new ArrayList<Object>() : messages;
	}

	private SharedPreferences getPreferences() {
		return ConcreteApplication.getConcreteApplication().getSharedPreferences("sauron", Context.MODE_PRIVATE);
	}

	public int getUnreadCount() {
		return Math.max(0, getMessages().size() - getPreferences().getInt("inboxRead", 0));
	}

	public void showInbox() {
		final StringBuilder text = new StringBuilder();
		List<Object> messages = getMessages();
		for (Object o : messages) {
			if (o instanceof Dictionary)
				text.append(((Dictionary) o).getString("title", "")).append('\n').append(((Dictionary) o).getString("body", "")).append("\n\n");
		}
		getPreferences().edit().putInt("inboxRead", messages.size()).apply();
		final ConcreteApplication app = ConcreteApplication.getConcreteApplication();
		app.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(app).setTitle("Inbox").setMessage(text.toString().trim()).setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}
}
