/*
 * Serializable callback that receives the changed object when a subject sends a notification.
 */
package com.belnelio.k51.observer;

import java.io.Serializable;

public interface Observer extends Serializable {
	void notifyChanged(Object obj);
}
