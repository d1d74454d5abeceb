/*
 * Each name maps to a lazily created Observable channel, and every post marks the channel changed
 * and then notifies. Observers run synchronously, inside postNotification.
 */
package com.welbelix.lib;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Named notifications: each observer of a name gets every userInfo posted under it, on the
 * poster's thread.
 */
public class NotificationCenter {
	private static NotificationCenter _instance;
	private final Map<String, Channel> channels = new HashMap<String, Channel>();

	private static class Channel extends Observable {
		void post(Object userInfo) {
			// java.util.Observable skips notifyObservers unless setChanged was called first, so
			// without this line no observer would ever hear a post.
			setChanged();
			notifyObservers(userInfo);
		}
	}

	public static NotificationCenter defaultCenter() {
		if (_instance == null) {
			_instance = new NotificationCenter();
		}
		return _instance;
	}

	/**
	 * It is synchronized so that two threads asking for a new name get the same channel. The map
	 * only grows: channels are never removed.
	 */
	private synchronized Channel channel(String name) {
		Channel c = channels.get(name);
		if (c == null) {
			c = new Channel();
			channels.put(name, c);
		}
		return c;
	}

	public void addObserver(String name, Observer observer) {
		channel(name).addObserver(observer);
	}

	public void removeObserver(String name, Observer observer) {
		// Removing an observer from a name never used still creates an empty channel for it.
		channel(name).deleteObserver(observer);
	}

	public void postNotification(String name, Object userInfo) {
		channel(name).post(userInfo);
	}
}
