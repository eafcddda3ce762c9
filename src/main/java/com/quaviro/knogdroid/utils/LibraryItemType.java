/*
 * The two kinds of library item, photo and video.
 */
package com.quaviro.knogdroid.utils;

public enum LibraryItemType {
	Photo, Video
}
