/*
 * Robolectric tests of the library grid, run against real files. addFile writes photos or short
 * dummy files into the public Pictures folder plus AppConstants.DIRECTORY_NAME, and openLibrary
 * reaches LibraryActivity by clicking the home screen's Library row. The tests then read the grid,
 * the started intents, dialogs, toasts and the files left on disk. Background loading runs at once
 * on the calling thread, and an idle of the main looper lets its results reach the grid. The
 * static helpers are shared with LibraryViewPagerActivityTest.
 */
package com.valnotec.expose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.knogdroid.dto.LibraryItemDTO;
import com.quaviro.knogdroid.utils.AppConstants;
import com.quaviro.knogdroid.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryActivityTest {

	@Before
	public void runBackgroundWorkAtOnce() {
		// Every AsyncTask's background work now runs inside execute(); what it posts back to the
		// main thread still waits for the looper to be idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * The directory name is appended as text, not as a child File, so any separator must come from
	 * DIRECTORY_NAME.
	 */
	static File folder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				+ AppConstants.DIRECTORY_NAME);
	}

	/**
	 * Writes a real photo, or a few bytes for any other name, into the library folder.
	 */
	static File addFile(String name) throws IOException {
		folder().mkdirs();
		File file = new File(folder(), name);
		FileOutputStream out = new FileOutputStream(file);
		// Only the lowercase .mp4 and .txt endings get four bytes that are no image; every other
		// name, b.JPEG included, gets a decodable 40 by 30 bitmap, PNG for a lowercase .png and
		// JPEG otherwise.
		if (name.endsWith(".mp4") || name.endsWith(".txt")) {
			out.write(new byte[] { 0, 0, 0, 24 });
		} else {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
					.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		out.close();
		return file;
	}

	/**
	 * Opens the library as the home screen's Library row does, and lets its loader run.
	 */
	static LibraryActivity openLibrary() {
		// Going through the home row means the library receives whatever intent that click builds,
		// not one made here.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.main_menu_library_tr).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
		// Lets the loader's result reach the grid before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return library;
	}

	static GridView grid(LibraryActivity library) {
		return (GridView) library.findViewById(R.id.library_gv);
	}

	static String pathAt(LibraryActivity library, int position) {
		return ((LibraryItemDTO) grid(library).getItemAtPosition(position)).getPath();
	}

	@Test
	public void gridShowsPhotosAndVideosInReverseOrderWithPlayIconOnVideos() throws IOException {
		addFile("a.jpg");
		addFile("b.JPEG");
		addFile("c.png");
		addFile("d.mp4");
		addFile("notes.txt");
		// The expected order is the listing reversed, read before the library opens so both see
		// the same files.
		ArrayList<LibraryItemDTO> listed = CommonUtils.getFilePaths(RuntimeEnvironment.getApplication());
		Collections.reverse(listed);

		LibraryActivity library = openLibrary();
		GridView grid = grid(library);
		// Four: a.jpg, b.JPEG, c.png and d.mp4, with notes.txt left out.
		assertEquals(4, grid.getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(listed.get(i).getPath(), pathAt(library, i));
			View cell = grid.getChildAt(i);
			boolean isVideo = pathAt(library, i).endsWith(".mp4");
			assertEquals(isVideo ? View.VISIBLE : View.GONE, cell.findViewById(R.id.preview_play_iv).getVisibility());
			if (!isVideo) {
				assertNotNull(((ImageView) cell.findViewById(R.id.library_item_iv)).getDrawable());
			}
		}
	}

	@Test
	public void missingOrEmptyFolderShowsItsToast() {
		// Expects no library folder at the start; once the folder exists but holds nothing, the
		// toast changes to empty_library.
		openLibrary();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.directory_does_not_exists),
				ShadowToast.getTextOfLatestToast());
		folder().mkdirs();
		openLibrary();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_library),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOpensPagerAtThatItem() throws IOException {
		addFile("a.jpg");
		addFile("b.mp4");
		LibraryActivity library = openLibrary();
		GridView grid = grid(library);
		grid.performItemClick(grid.getChildAt(1), 1, 1);

		// The pager is started for a result, so its intent is read from the for-result queue.
		Intent pager = shadowOf(library).getNextStartedActivityForResult().intent;
		assertEquals(LibraryViewPagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra(library.getString(R.string.position_key), -1));
		ArrayList<?> list = (ArrayList<?>) pager.getSerializableExtra(library.getString(R.string.library_list_key));
		assertEquals(pathAt(library, 1), ((LibraryItemDTO) list.get(1)).getPath());
	}

	@Test
	public void shareSendsOneOrSeveralCheckedFiles() throws IOException {
		addFile("a.jpg");
		addFile("b.mp4");
		LibraryActivity library = openLibrary();
		GridView grid = grid(library);
		// The listing decides the order, so the photo's position is found by its name: if the grid
		// shows b.mp4 then a.jpg, photo is 1 and 1 - photo is 0.
		int photo = pathAt(library, 0).endsWith(".jpg") ? 0 : 1;

		grid.setItemChecked(photo, true);
		// Called directly with a null ActionMode, as if the share item were tapped in the
		// selection mode.
		library.onActionItemClicked(null, new RoboMenuItem(R.id.share));
		// The started intent wraps the actual send intent in EXTRA_INTENT, as a chooser does.
		Intent send = shadowOf(library).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(new File(pathAt(library, photo))), send.getParcelableExtra(Intent.EXTRA_STREAM));

		grid.setItemChecked(1 - photo, true);
		library.onActionItemClicked(null, new RoboMenuItem(R.id.share));
		send = shadowOf(library).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("*/*", send.getType());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		// Unchecking takes the file out of the share.
		grid.setItemChecked(photo, false);
		library.onActionItemClicked(null, new RoboMenuItem(R.id.share));
		send = shadowOf(library).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/*", send.getType());
	}

	@Test
	public void deleteAsksThenRemovesCheckedItemsAndFiles() throws IOException {
		addFile("a.jpg");
		addFile("b.png");
		addFile("c.mp4");
		LibraryActivity library = openLibrary();
		GridView grid = grid(library);

		grid.setItemChecked(0, true);
		Dialog dialog = askToDelete(library);
		// One checked item uses the singular message and two the plural, each after the count and
		// a space.
		assertEquals("1 " + library.getString(R.string.item_will_be_deleted), message(dialog));
		dialog.findViewById(R.id.cancel_btn).performClick();
		// Cancel leaves items and checks as they were, which is why position 0 is still counted in
		// the second request.
		assertEquals(3, grid.getCount());

		grid.setItemChecked(2, true);
		dialog = askToDelete(library);
		assertEquals("2 " + library.getString(R.string.items_will_be_deleted), message(dialog));
		// Paths are read before confirming, since the removal shifts positions.
		String kept = pathAt(library, 1);
		File first = new File(pathAt(library, 0));
		File last = new File(pathAt(library, 2));
		dialog.findViewById(R.id.ok_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		// Three minus the two checked leaves the former position 1 at position 0.
		assertEquals(1, grid.getCount());
		assertEquals(kept, pathAt(library, 0));
		assertFalse(first.exists());
		assertFalse(last.exists());
		assertTrue(new File(kept).exists());
	}

	private static Dialog askToDelete(LibraryActivity library) {
		library.onActionItemClicked(null, new RoboMenuItem(R.id.delete));
		return ShadowDialog.getLatestDialog();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_message_tv)).getText().toString();
	}

	@Test
	public void refreshBroadcastReloadsTheGrid() throws IOException {
		addFile("a.jpg");
		LibraryActivity library = openLibrary();
		addFile("b.jpg");
		// b.jpg was written after the first load; the broadcast, delivered on the looper idle
		// below, makes the grid count it.
		library.sendBroadcast(new Intent(AppConstants.ACTION_REFRESH_LIBRARY));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, grid(library).getCount());
	}

	@Test
	public void backToCameraIconAndBackCloseWithSlide() {
		LibraryActivity library = openLibrary();
		// The icon sits in the action bar's custom view and must finish the activity with the
		// right-slide enter and exit animations.
		library.getActionBar().getCustomView().findViewById(R.id.back_to_camera).performClick();
		assertTrue(library.isFinishing());
		assertEquals(R.anim.slide_in_right, shadowOf(library).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.slide_out_right, shadowOf(library).getPendingTransitionExitAnimationResourceId());

		library = openLibrary();
		library.onBackPressed();
		assertTrue(library.isFinishing());
	}
}
