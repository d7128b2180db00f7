package com.belnelio.k51.observer;

/**
 * An observer receives a notification only when its filter's action equals the notification's.
 */
public class ObserverFilter {
	private String action;

	public ObserverFilter(String action) {
		this.action = action;
	}

	public boolean matches(ObserverFilter other) {
		return other != null && action != null && action.equals(other.action);
	}
}
