/*
 * Robolectric checks of the static helpers: preview size choice, density-based timer margins, the
 * free-space threshold, the media scanner call, the data folder, GPS tag formatting, UUID name
 * lookup, and the drawing of CameraFormatView's square and grid modes.
 */
package com.quaviro.knogdroid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;

import com.valnotec.expose.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private Context context = RuntimeEnvironment.getApplication();

	@Test
	public void optimalPreviewSizeMatchesAspectThenNearestHeight() {
		// Robolectric's shadow camera lets Camera.Size objects be made for the test.
		Camera camera = Camera.open();
		Camera.Size vga = camera.new Size(640, 480);
		Camera.Size hd = camera.new Size(1280, 720);
		Camera.Size fullHd = camera.new Size(1920, 1080);

		// Among the 16:9 sizes the nearest height wins, though 640x480 is nearer still.
		assertEquals(hd, CommonUtils.getOptimalPreviewSize(Arrays.asList(vga, fullHd, hd), 1200, 675));
		// 800x600 is 4:3, and vga is the only 4:3 size in the list, so it wins over hd.
		assertEquals(vga, CommonUtils.getOptimalPreviewSize(Arrays.asList(hd, vga), 800, 600));
		// With no 4:3 size in the list, the nearest height wins regardless of aspect.
		assertEquals(hd, CommonUtils.getOptimalPreviewSize(Arrays.asList(fullHd, hd), 800, 600));
		assertNull(CommonUtils.getOptimalPreviewSize(null, 800, 600));
		camera.release();
	}

	@Test
	public void timerMarginsFollowDensityBucket() {
		RuntimeEnvironment.setQualifiers("mdpi");
		assertEquals(10, CommonUtils.getTimerMargins(context));
		RuntimeEnvironment.setQualifiers("xhdpi");
		assertEquals(30, CommonUtils.getTimerMargins(context));
		// At xhdpi the density is 2, so 15 dp is 30 px, the same as the xhdpi margin.
		assertEquals(30, CommonUtils.dpToPx(15));
		RuntimeEnvironment.setQualifiers("xxhdpi");
		assertEquals(60, CommonUtils.getTimerMargins(context));
		RuntimeEnvironment.setQualifiers("tvdpi");
		// A bucket the helper does not map, such as tvdpi, gives a margin of 0.
		assertEquals(0, CommonUtils.getTimerMargins(context));
	}

	@Test
	public void availableSpaceNeedsMoreThanTenMegabytes() {
		String storage = Environment.getExternalStorageDirectory().getPath();
		// Blocks of 4096 bytes: 2560 of them are exactly 10 MiB.
		ShadowStatFs.registerStats(storage, 100000, 2560, 2560);
		// Exactly 10 MiB available is not enough, and the refusal also shows the toast.
		assertFalse(CommonUtils.getAvailbleSpace(context));
		assertEquals(context.getString(R.string.the_external_SD_card_does_not_have_enough_space),
				ShadowToast.getTextOfLatestToast());
		ShadowStatFs.registerStats(storage, 100000, 2561, 2561);
		// One more block, 10,489,856 bytes in all, passes.
		assertTrue(CommonUtils.getAvailbleSpace(context));
	}

	@Test
	public void scanGalleryHandsThePathToTheMediaScanner() {
		CommonUtils.scanGallery(context, "/sdcard/Pictures/Expose/a.jpg", true);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/Pictures/Expose/a.jpg"));
	}

	@Test
	public void packageLocationIsTheDataFolder() {
		assertEquals(context.getApplicationInfo().dataDir, CommonUtils.getPackageLocation(context));
	}

	@Test
	public void locationTagGivesRefsAndDegreesMinutesSeconds() {
		assertEquals("N", LocationTag.latitudeRef(0));
		assertEquals("S", LocationTag.latitudeRef(-0.5));
		assertEquals("E", LocationTag.longitudeRef(0));
		assertEquals("W", LocationTag.longitudeRef(-120));
		// The sign goes to the ref, so -33.75 gives 33 degrees and 0.75 x 60 = 45 minutes with 0
		// seconds. Seconds are given in thousandths.
		assertEquals("33/1,45/1,0/1000,", LocationTag.convert(-33.75));
		// 0.21 degrees is 12.6 minutes: 12 minutes plus 0.6 x 60 = 36 seconds, written as
		// 36000/1000.
		assertEquals("151/1,12/1,36000/1000,", LocationTag.convert(151.21));
	}

	@Test
	public void lookupFallsBackToTheDefaultName() {
		assertEquals("Unknown", RBLGattAttributes.lookup(RBLGattAttributes.Device_Name_UUID.toString(), "Unknown"));
	}

	/**
	 * The native graphics mode on this test makes the canvas really rasterize, so pixels can be
	 * read back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void formatViewDrawsSquareAndGrid() {
		CameraFormatView view = new CameraFormatView(context, null);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;

		CameraFormatView.MODE_RESULT = CameraFormatView.MODE_SQUARE;
		Bitmap square = draw(view, width, height);
		// The square is width-sized and centred vertically, so its top and bottom edges lie at top
		// and top + width.
		int top = (height - width) / 2;
		assertTrue(pixel(square, width / 2, top) != 0);
		assertTrue(pixel(square, width / 2, top + width) != 0);
		assertEquals(0, pixel(square, width / 3, height / 3));

		CameraFormatView.MODE_RESULT = CameraFormatView.MODE_GRID;
		Bitmap grid = draw(view, width, height);
		assertTrue(pixel(grid, width / 3, 5) != 0);
		assertTrue(pixel(grid, 5, height / 3 * 2) != 0);
		assertEquals(0, pixel(grid, width / 2, top));

		view.clearFormat();
		// After clearFormat, the grid line at a third of the width is no longer drawn.
		assertEquals(0, pixel(draw(view, width, height), width / 3, 5));
	}

	private static Bitmap draw(CameraFormatView view, int width, int height) {
		// A new ARGB_8888 bitmap starts transparent, so a pixel of 0 means nothing was drawn
		// there.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int pixel(Bitmap bitmap, int x, int y) {
		return bitmap.getPixel(x, y);
	}
}
