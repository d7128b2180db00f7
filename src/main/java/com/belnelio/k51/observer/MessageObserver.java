package com.belnelio.k51.observer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Delivers the room socket's messages to the observers registered for their action. Notifications
 * come from the socket and timer threads; observers are called on the notifying thread, outside
 * the lock.
 */
public class MessageObserver implements IObserver {
	private static MessageObserver instance = new MessageObserver();
	private final Map<Observer, ObserverFilter> observers = new LinkedHashMap<Observer, ObserverFilter>();

	private MessageObserver() {
	}

	public static MessageObserver getInstance() {
		return instance;
	}

	@Override
	public synchronized void registerObserver(Observer observer, ObserverFilter filter) {
		observers.put(observer, filter);
	}

	@Override
	public synchronized void unregisterObserver(Observer observer) {
		observers.remove(observer);
	}

	@Override
	public synchronized void unregisterAllObserver() {
		observers.clear();
	}

	@Override
	public void notifyDataChanged(Object obj, ObserverFilter filter) {
		ArrayList<Observer> targets = new ArrayList<Observer>();
		synchronized (this) {
			for (Map.Entry<Observer, ObserverFilter> entry : observers.entrySet()) {
				if (entry.getValue().matches(filter)) {
					targets.add(entry.getKey());
				}
			}
		}
		for (Observer observer : targets) {
			observer.notifyChanged(obj);
		}
	}
}
