package com.belnelio.k51.pull;

import android.view.View;

/**
 * Allows you to set setEmptyView.
 * 
 * A class should implement the method so that calls pass through to
 * AdapterView.setEmptyView(View).
 * 
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calling this should cause any empty View to be used in the Refreshable
	 * View. Generally it just needs to call setEmptyView(..) from the extending
	 * View.
	 * 
	 * @param emptyView
	 *            - Empty View to be used
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Should call PullToRefreshBase.setEmptyView() which will then
	 * automatically call through to setEmptyView() and correctly set the Empty
	 * View
	 * 
	 * @param emptyView
	 *            - Empty View to be used
	 */
	public void setEmptyViewInternal(View emptyView);

}
