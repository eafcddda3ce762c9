/*
 * Contract for views that take a new orientation, with or without animation.
 */
package com.quaviro.knogdroid.utils;

public interface Rotatable {
	public void setOrientation(int orientation, boolean animation);
}
