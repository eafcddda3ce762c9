/*
 * Shows list thumbnails. DisplayImage looks the item's path up in memoryCache and, on a miss,
 * makes a bitmap: a MINI_KIND thumbnail for a video, or a subsampled decode through decodeFile for
 * a photo. It stores the bitmap if one was made and sets it on the image view. Entries are only
 * added, never removed, so the cache lasts as long as the loader.
 */
package com.quaviro.knogdroid.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.knogdroid.dto.LibraryItemDTO;
import com.quaviro.knogdroid.utils.LibraryItemType;

import java.util.HashMap;

/**
 * Shows the thumbnail of a Library photo or video. Each bitmap is kept in memory by path, so a
 * redraw of the grid does not decode the file again.
 */
public class ImageLoader {

	/**
	 * Keyed by file path, so every item with the same path shares one bitmap.
	 */
	private HashMap<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();

	public ImageLoader(Context context) {
	}

	public void DisplayImage(LibraryItemDTO itemDTO, ImageView imageView, ImageView playIcon, int size) {
		boolean isVideo = itemDTO.getItemType() == LibraryItemType.Video;
		// The play icon marks videos only.
		playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);

		Bitmap bitmap = memoryCache.get(itemDTO.getPath());
		if (bitmap == null) {
			if (isVideo) {
				// The video thumbnail ignores size; its dimensions come from MINI_KIND.
				bitmap = ThumbnailUtils.createVideoThumbnail(itemDTO.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
			} else {
				bitmap = decodeFile(itemDTO.getPath(), size);
			}
			// A file that cannot be decoded is tried again on the next redraw.
			if (bitmap != null) {
				memoryCache.put(itemDTO.getPath(), bitmap);
			}
		}
		// When nothing could be decoded, bitmap is null here, which clears the image view rather
		// than leaving the previous picture in it.
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Decodes a photo scaled down by a power of two while both sides stay at least size, e.g. a
	 * 4000x3000 photo for a 348 px cell is decoded at 500x375.
	 */
	private Bitmap decodeFile(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);

		int scale = 1;
		while (options.outWidth / (scale * 2) >= size && options.outHeight / (scale * 2) >= size) {
			scale *= 2;
		}
		// A fresh Options drops inJustDecodeBounds, so this call decodes the pixels at the chosen
		// sample size.
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}
}
