/*
 * Robolectric tests of the full-screen pager that a tap in the library grid opens. openPagerAt
 * writes files with the library test's helpers, opens the library, taps a cell and builds
 * LibraryViewPagerActivity from the intent the library started for a result. It stores both
 * activities in fields that sharedPath, delete and the tests then read, so it has to run first.
 * Pages are found by the path tagged on their play button, and share and delete go through the
 * pager's options menu. A last test drives TouchImageView with synthetic multi-touch events and
 * measures the drawn image.
 */
package com.valnotec.expose;

import static com.valnotec.expose.LibraryActivityTest.addFile;
import static com.valnotec.expose.LibraryActivityTest.grid;
import static com.valnotec.expose.LibraryActivityTest.openLibrary;
import static com.valnotec.expose.LibraryActivityTest.pathAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.quaviro.knogdroid.utils.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryViewPagerActivityTest {

	/**
	 * Both set by openPagerAt and replaced on every call.
	 */
	private LibraryActivity library;
	private LibraryViewPagerActivity pager;

	@Before
	public void runBackgroundWorkAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Opens the library on the given files and taps the grid at position.
	 */
	private ViewPager openPagerAt(int position, String... names) throws IOException {
		// names may be empty when the caller wrote the files itself; position must be a cell
		// already laid out, since getChildAt reads a child view.
		for (String name : names) {
			addFile(name);
		}
		library = openLibrary();
		GridView grid = grid(library);
		grid.performItemClick(grid.getChildAt(position), position, position);
		Intent intent = shadowOf(library).getNextStartedActivityForResult().intent;
		ActivityController<LibraryViewPagerActivity> controller = Robolectric.buildActivity(LibraryViewPagerActivity.class, intent);
		pager = controller.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewPager) pager.findViewById(R.id.pager);
	}

	/**
	 * The page built for the file at path; the play button of every page carries its path.
	 */
	private static View page(ViewPager viewPager, String path) {
		// Only pages the ViewPager currently holds as children are searched, so null means that
		// path's page is not among them, as after its deletion.
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			View page = viewPager.getChildAt(i);
			if (path.equals(page.findViewById(R.id.play_iv).getTag())) {
				return page;
			}
		}
		return null;
	}

	private String sharedPath() {
		pager.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
	}

	private void delete(boolean confirm) {
		pager.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
		// confirm picks the dialog's ok button, otherwise cancel; the idle lets the deletion and
		// any page update finish.
		ShadowDialog.getLatestDialog().findViewById(confirm ? R.id.ok_btn : R.id.cancel_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensOnTappedItemShowingPhotoOrPlayButton() throws IOException {
		ViewPager viewPager = openPagerAt(1, "a.jpg", "b.mp4");
		assertEquals(1, viewPager.getCurrentItem());

		// Order depends on the listing, so the photo and the video are told apart by extension
		// rather than position.
		String photoPath = pathAt(library, 0).endsWith(".jpg") ? pathAt(library, 0) : pathAt(library, 1);
		String videoPath = pathAt(library, 0).endsWith(".mp4") ? pathAt(library, 0) : pathAt(library, 1);
		View photo = page(viewPager, photoPath);
		assertNotNull(((TouchImageView) photo.findViewById(R.id.imgDisplay)).getDrawable());
		assertEquals(View.GONE, photo.findViewById(R.id.video_rl).getVisibility());

		View video = page(viewPager, videoPath);
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_rl).getVisibility());
		video.findViewById(R.id.play_iv).performClick();
		Intent view = shadowOf(pager).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		assertEquals(Uri.fromFile(new File(videoPath)), view.getData());
	}

	@Test
	public void largePhotoIsDecodedScaledDownToTheScreen() throws IOException {
		// addFile's small JPEG is overwritten through the returned File with a 2000 by 1500 one.
		FileOutputStream out = new FileOutputStream(addFile("big.jpg"));
		Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ViewPager viewPager = openPagerAt(0);
		TouchImageView image = (TouchImageView) page(viewPager, pathAt(library, 0)).findViewById(R.id.imgDisplay);
		int width = ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
		// The decoded bitmap must be smaller than the file yet no narrower than the screen;
		// halving to 1000 px would pass on any screen up to 1000 px wide.
		assertTrue(width < 2000);
		assertTrue(width >= pager.getResources().getDisplayMetrics().widthPixels);
	}

	@Test
	public void shareSendsTheShownPageAfterASwipe() throws IOException {
		ViewPager viewPager = openPagerAt(0, "a.jpg", "b.jpg");
		assertEquals(pathAt(library, 0), sharedPath());
		viewPager.setCurrentItem(1, true);
		assertEquals(pathAt(library, 1), sharedPath());
	}

	@Test
	public void deleteRemovesFileAndPageThenLibraryReloads() throws IOException {
		ViewPager viewPager = openPagerAt(0, "a.jpg", "b.jpg", "c.jpg");
		File shown = new File(pathAt(library, 0));

		// Cancel keeps both the file and all three pages.
		delete(false);
		assertTrue(shown.exists());
		assertEquals(3, viewPager.getAdapter().getCount());

		delete(true);
		assertFalse(shown.exists());
		assertEquals(2, viewPager.getAdapter().getCount());
		// Three pages become two, and the deleted file's page is no longer attached.
		assertNull(page(viewPager, shown.getPath()));

		pager.onBackPressed();
		Intent result = shadowOf(pager).getResultIntent();
		assertNotNull(result);
		// Back from the pager set a result; this hands it to the library under the intent it
		// started the pager with, peeked from its started queue, as a return from the pager would.
		// After the idle, the grid holds the two remaining files.
		shadowOf(library).receiveResult(shadowOf(library).peekNextStartedActivity(), shadowOf(pager).getResultCode(), result);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, grid(library).getCount());
	}

	@Test
	public void deletingTheLastPageActsNextOnThePageShown() throws IOException {
		ViewPager viewPager = openPagerAt(2, "a.jpg", "b.jpg", "c.jpg");
		String first = pathAt(library, 0);
		String second = pathAt(library, 1);

		// Deleting the shown last page, index 2 of three, leaves indices 0 and 1 and shows 1, the
		// former second item; deleting that leaves only the first, shown at 0.
		delete(true);
		assertEquals(1, viewPager.getCurrentItem());
		assertEquals(second, sharedPath());
		delete(true);
		assertFalse(new File(second).exists());
		assertTrue(new File(first).exists());
		assertEquals(0, viewPager.getCurrentItem());
	}

	@Test
	public void deletingAMiddlePageShowsAndSharesTheNextOne() throws IOException {
		ViewPager viewPager = openPagerAt(1, "a.jpg", "b.jpg", "c.jpg");
		String next = pathAt(library, 2);
		// After index 1 is deleted, the former index 2 moves into its place, so it is both shown
		// and shared.
		delete(true);
		assertEquals(1, viewPager.getCurrentItem());
		assertEquals(next, sharedPath());
	}

	@Test
	public void deletingTheOnlyItemClosesThePager() throws IOException {
		ViewPager viewPager = openPagerAt(0, "a.jpg");
		delete(true);
		// With no pages left, the pager finishes and still sets a result, so the library can
		// reload.
		assertEquals(0, viewPager.getAdapter().getCount());
		assertTrue(pager.isFinishing());
		assertNotNull(shadowOf(pager).getResultIntent());
	}

	@Test
	public void pinchZoomsWithinBoundsAndDragStopsAtTheEdges() throws IOException {
		ViewPager viewPager = openPagerAt(0, "a.jpg");
		TouchImageView image = (TouchImageView) page(viewPager, pathAt(library, 0)).findViewById(R.id.imgDisplay);
		float fitted = imageRect(image).width();
		float x = image.getWidth() / 2f;
		float y = image.getHeight() / 2f;

		// Once the fingers are 300 px apart they move on to 1500 px: a fivefold pinch, held at four
		// times.
		touch(image, MotionEvent.ACTION_DOWN, x - 100, y);
		// Pointer index 1 shifted into the action's index bits marks the second finger going down;
		// the POINTER_UP below lifts the same finger.
		touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 100, y, x + 100, y);
		for (int spread = 150; spread <= 750; spread += 150) {
			touch(image, MotionEvent.ACTION_MOVE, x - spread, y, x + spread, y);
		}
		touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 750, y, x + 750, y);
		touch(image, MotionEvent.ACTION_UP, x - 750, y);
		// Within one pixel of four times the fitted width, and wider than the view, so it can
		// still scroll right.
		assertEquals(4 * fitted, imageRect(image).width(), 1);
		assertTrue(image.canScrollHorizontally(1));

		// A long drag to the right stops with the image's left edge at the view's.
		touch(image, MotionEvent.ACTION_DOWN, x, y);
		touch(image, MotionEvent.ACTION_MOVE, x + 2000, y);
		touch(image, MotionEvent.ACTION_UP, x + 2000, y);
		assertEquals(0, imageRect(image).left, 1);
		assertFalse(image.canScrollHorizontally(-1));

		// A new bitmap of the same 40 by 30 size as addFile's photo resets the zoom, so the width
		// falls back to fitted.
		image.setImageBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		assertEquals(fitted, imageRect(image).width(), 1);
		assertFalse(image.canScrollHorizontally(1));
	}

	/**
	 * Maps the drawable's bounds through the image matrix, giving where and how large the image is
	 * drawn in view coordinates.
	 */
	private static RectF imageRect(TouchImageView image) {
		RectF rect = new RectF(image.getDrawable().getBounds());
		image.getImageMatrix().mapRect(rect);
		return rect;
	}

	private static void touch(View view, int action, float... xy) {
		// xy holds x,y pairs, one per finger; pointer ids follow their order from 0, and an odd
		// last value is dropped by the integer division.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
