/*
 * Callbacks for a right swipe or a left swipe.
 */
package com.quaviro.knogdroid.utils;

public interface SwipeListener {

	public void onRightSwipe();
	public void onLeftSwipe();
}
