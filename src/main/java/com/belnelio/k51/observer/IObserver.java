/*
 * Subject contract for registering observers with an ObserverFilter, removing them, and announcing
 * changed data with a filter.
 */
package com.belnelio.k51.observer;

public interface IObserver {
	public abstract void registerObserver(Observer observer,
			ObserverFilter filter);

	public abstract void unregisterObserver(Observer observer);

	public abstract void unregisterAllObserver();

	public abstract void notifyDataChanged(Object obj, ObserverFilter filter);
}
