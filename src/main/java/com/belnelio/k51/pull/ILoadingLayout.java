package com.belnelio.k51.pull;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Define an interface for Loading View's. These allow you to perform changes on
 * the View's after they have been created.
 * 
 */
public interface ILoadingLayout {

	/**
	 * Set the text to display when the user has pulled and then released, but
	 * has not yet triggered the refresh.
	 * 
	 * @param releaseLabel
	 *            - Label to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the text to display when refreshing.
	 * 
	 * @param refreshingLabel
	 *            - Label to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the text to display when initially pulling to refresh AND will
	 * override any default text displayed.
	 * 
	 * @param pullLabel
	 *            - Label to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Change the sub text label for the Loading View's. This is the text
	 * displayed on the lower half of the header (underneath the arrow and
	 * loading icon). Use this to change what you want displayed to the user as
	 * they work, for example displaying the current refresh time.
	 * 
	 * @param label
	 *            - Label to display
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * Change the loading drawable.
	 * 
	 * @param loadingDrawable
	 *            - Drawable to display.
	 */
	public void setLoadingDrawable(Drawable loadingDrawable);

	/**
	 * Sets the typeface for the loading view's text labels.
	 */
	public void setTextTypeface(Typeface tf);

}
