/*
 * Pages through library items full screen inside a ViewPager; each page is inflated when needed in
 * instantiateItem and removed again in destroyItem. Videos show a full-screen thumbnail with a
 * play icon, while photos are decoded at reduced size into a zoomable TouchImageView. Tapping the
 * play icon hands the file path in its tag to another app through an ACTION_VIEW intent.
 * getItemPosition reports every page as changed, so the ViewPager rebuilds its pages whenever the
 * data set changes.
 */
package com.quaviro.knogdroid.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaviro.knogdroid.dto.LibraryItemDTO;
import com.quaviro.knogdroid.utils.LibraryItemType;
import com.quaviro.knogdroid.utils.TouchImageView;
import com.valnotec.expose.R;

import java.io.File;
import java.util.ArrayList;

public class LibraryViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

	private Activity _activity;
	private LayoutInflater inflater;
	private ArrayList<LibraryItemDTO> libraryList;
	/**
	 * Overwritten on every instantiateItem, so it holds the item of the page built most recently,
	 * which can be a neighbour of the visible page.
	 */
	private LibraryItemDTO libraryItemDTO;


	public LibraryViewPagerAdapter(Activity activity, ArrayList<LibraryItemDTO> libraryList) {
		this._activity = activity;
		this.libraryList = libraryList;
	}

	@Override
	public int getCount() {
		return libraryList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page root must be a RelativeLayout; otherwise this cast throws, as does the one in
		// destroyItem.
		return view == ((RelativeLayout) object);
	}

	@Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page instead of
        // keeping existing ones.
        return POSITION_NONE;
    }
    
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View viewLayout = inflater.inflate(R.layout.library_viewpager_item,container, false);

		TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);

		RelativeLayout videoRL = (RelativeLayout) viewLayout.findViewById(R.id.video_rl);
		ImageView videoPreviewIV = (ImageView) viewLayout.findViewById(R.id.video_preview_iv);
		ImageView imagView = (ImageView) viewLayout.findViewById(R.id.play_iv);

		Bitmap bitmap;

		libraryItemDTO = libraryList.get(position);

		if (libraryItemDTO.getItemType() == LibraryItemType.Video) {

			videoRL.setVisibility(View.VISIBLE);
			// The thumbnail is null when no frame can be extracted, and the preview then shows
			// nothing.
			bitmap = ThumbnailUtils.createVideoThumbnail(libraryItemDTO.getPath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
			videoPreviewIV.setImageBitmap(bitmap);
		} else {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Reads the size first, then decodes scaled down by a power of two while one side still
			// covers the screen, so the photo is never smaller than it is shown fitted, e.g. a
			// 4000x3000 photo on a 1080x1920 screen at 2000x1500.
			// The result is null if the file cannot be decoded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(libraryItemDTO.getPath(), options);
			DisplayMetrics metrics = _activity.getResources().getDisplayMetrics();
			// Example: a 1000x800 photo on a 1080x1920 screen gives 500 < 1080 and 400 < 1920, so
			// the loop never runs and the photo is decoded at full size.
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= metrics.widthPixels || options.outHeight / (options.inSampleSize * 2) >= metrics.heightPixels) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			bitmap =BitmapFactory.decodeFile(libraryItemDTO.getPath(), options);
			videoRL.setVisibility(View.GONE);
			imgDisplay.setImageBitmap(bitmap);
		}
	
		imagView.setTag(libraryItemDTO.getPath());
		imagView.setOnClickListener(this);
		// The page must be attached to the container here, since the ViewPager expects
		// instantiateItem to add the view itself.
		container.addView(viewLayout);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Remove the page view from the ViewPager
		container.removeView((RelativeLayout) object);
	}

	@Override
	public void onClick(View v) {

		try {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(v.getTag().toString())),"video/*");
			_activity.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
