/*
 * Data of one Library entry: the file path, which ImageLoader uses as both cache key and decode
 * source, and the type that chooses between a video thumbnail and a photo decode.
 */
package com.quaviro.knogdroid.dto;

import com.quaviro.knogdroid.utils.LibraryItemType;

import java.io.Serializable;

/**
 * One photo or video of the Library. Serializable, because the whole list is passed to the pager
 * in the intent extras.
 */
public class LibraryItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String path;
	private LibraryItemType itemType;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public LibraryItemType getItemType() {
		return itemType;
	}

	public void setItemType(LibraryItemType itemType) {
		this.itemType = itemType;
	}
}
