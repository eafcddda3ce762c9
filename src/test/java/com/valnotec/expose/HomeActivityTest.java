/*
 * Robolectric tests of the home screen. The first test finds the app's single launcher activity
 * through the package manager, starts it with that intent, checks the four menu rows and the
 * camera format view, then draws the whole window into target/home.png. The other tests click the
 * rows and the format button and then read what followed: the next started activity, the latest
 * dialog, or the static CameraFormatView.MODE_RESULT. Each test builds its own activity with
 * setup(), which carries it through resume before any view is read.
 */
package com.valnotec.expose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quaviro.knogdroid.utils.CameraFormatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * The start: the manifest's launcher activity opens the home screen; its picture is saved as
	 * target/home.png.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void launcherOpensHomeScreen() throws Exception {
		// Limited to this app's package, so the one match asserted below has to come from its own
		// manifest.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		assertEquals(1, found.size());
		// Makes the intent explicit with the resolved component, so the activity is built with the
		// intent a launcher would send.
		launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		Activity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
		// Runs work posted to the main looper during startup before any view is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(HomeActivity.class.getName(), found.get(0).activityInfo.name);
		assertEquals("Library", rowText(home, R.id.main_menu_library_tr));
		assertEquals("Help", rowText(home, R.id.main_menu_help_tr));
		assertEquals("Settings", rowText(home, R.id.main_menu_settings_tr));
		assertEquals("About", rowText(home, R.id.main_menu_about_knog_tr));
		assertEquals(View.VISIBLE, home.findViewById(R.id.camera_format_view).getVisibility());

		// Drawing real pixels needs the NATIVE graphics mode set on this test, and the decor view
		// has a laid-out size because setup() ran.
		View screen = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Asserts the row is visible and returns the text of its first child, so each row must be a
	 * ViewGroup that starts with a TextView or the casts fail.
	 */
	private String rowText(Activity home, int rowId) {
		View row = home.findViewById(rowId);
		assertEquals(View.VISIBLE, row.getVisibility());
		return ((TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText().toString();
	}

	@Test
	public void rowsOpenTheirScreensAndDialogs() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		home.findViewById(R.id.main_menu_library_tr).performClick();
		assertEquals(LibraryActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// getLatestDialog returns the dialog shown last, so each check has to follow its own
		// click.
		home.findViewById(R.id.main_menu_help_tr).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.setup_btn));
		home.findViewById(R.id.main_menu_settings_tr).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.location_switch));
		home.findViewById(R.id.main_menu_about_knog_tr).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertNotNull(about.findViewById(R.id.about_knog_content_tv));
	}

	@Test
	public void formatButtonStepsThroughSquareGridAndNone() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// MODE_RESULT is static, so it is set after setup to start the cycle from a known value:
		// NONE, then SQUARE, GRID and back to NONE.
		CameraFormatView.MODE_RESULT = CameraFormatView.MODE_NONE;
		View format = home.findViewById(R.id.format_ib);

		format.performClick();
		assertEquals(CameraFormatView.MODE_SQUARE, CameraFormatView.MODE_RESULT);
		format.performClick();
		assertEquals(CameraFormatView.MODE_GRID, CameraFormatView.MODE_RESULT);
		format.performClick();
		assertEquals(CameraFormatView.MODE_NONE, CameraFormatView.MODE_RESULT);
	}
}
