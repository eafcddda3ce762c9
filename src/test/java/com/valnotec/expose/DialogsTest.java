/*
 * Opens HomeActivity's menu rows and checks the dialogs they show: the about text and its link,
 * the setup and lighting walkthroughs paged with next and previous, the help video button's view
 * intent, and the settings location switch kept in preferences.
 */
package com.valnotec.expose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private HomeActivity home;

	@Before
	public void openHome() {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private Dialog openFromRow(int rowId) {
		// Clicking a row runs HomeActivity.onClick, and ShadowDialog hands back the dialog that
		// click showed.
		home.findViewById(rowId).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aboutShowsLinesWithALinkAndCancelCloses() {
		Dialog about = openFromRow(R.id.main_menu_about_knog_tr);
		TextView content = (TextView) about.findViewById(R.id.about_knog_content_tv);
		CharSequence text = content.getText();
		// The about text has three lines and one URL span, made tappable by LinkMovementMethod.
		assertEquals(3, text.toString().split("\n").length);
		assertEquals(1, ((Spanned) text).getSpans(0, text.length(), URLSpan.class).length);
		assertTrue(content.getMovementMethod() instanceof android.text.method.LinkMovementMethod);

		about.findViewById(R.id.cancel_btn).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void setupWalkthroughPagesOneToSixAndBack() {
		Dialog help = openFromRow(R.id.main_menu_help_tr);
		help.findViewById(R.id.setup_btn).performClick();
		// The walkthrough opens as a second dialog over the help dialog, so it is now the latest.
		Dialog walkthrough = ShadowDialog.getLatestDialog();
		View previous = walkthrough.findViewById(R.id.Previous_btn);
		View next = walkthrough.findViewById(R.id.next_btn);
		assertPage(walkthrough, R.drawable.expose_help_setup_diagram_1, "Quickly tap the [expose] button to enable Bluetooth.");
		// Previous is INVISIBLE on the first page, so it keeps its place in the layout.
		assertEquals(View.INVISIBLE, previous.getVisibility());

		// Five clicks go from page 1 to page 6, the last, with Previous shown after each.
		for (int i = 0; i < 5; i++) {
			next.performClick();
			assertEquals(View.VISIBLE, previous.getVisibility());
		}
		assertPage(walkthrough, R.drawable.expose_help_setup_diagram_6, "Once connected successfully, more details will appear.");
		// Next is hidden on the last page.
		assertEquals(View.INVISIBLE, next.getVisibility());

		previous.performClick();
		assertPage(walkthrough, R.drawable.expose_help_setup_diagram_5, "Click the switch to start Bluetooth connection.");
		assertEquals(View.VISIBLE, next.getVisibility());
		// Four more clicks go from page 5 back to page 1.
		for (int i = 0; i < 4; i++) {
			previous.performClick();
		}
		assertPage(walkthrough, R.drawable.expose_help_setup_diagram_1, "Quickly tap the [expose] button to enable Bluetooth.");
		assertEquals(View.INVISIBLE, previous.getVisibility());

		// Tapping the logo closes the walkthrough.
		walkthrough.findViewById(R.id.logo_iv).performClick();
		assertFalse(walkthrough.isShowing());
	}

	@Test
	public void lightingWalkthroughHasFivePagesWithWhiteBalanceOnTheUpperSlider() {
		openFromRow(R.id.main_menu_help_tr).findViewById(R.id.light_settings_btn).performClick();
		Dialog walkthrough = ShadowDialog.getLatestDialog();
		View previous = walkthrough.findViewById(R.id.Previous_btn);
		View next = walkthrough.findViewById(R.id.next_btn);
		// Four clicks reach page 5, the last page of the lighting walkthrough.
		for (int i = 0; i < 4; i++) {
			next.performClick();
		}
		assertPage(walkthrough, R.drawable.expose_help_lighting_diagram_5,
				"Hold or move the upper slider left or right to adjust white balance.");
		assertEquals(View.INVISIBLE, next.getVisibility());

		previous.performClick();
		assertPage(walkthrough, R.drawable.expose_help_lighting_diagram_4,
				"Hold or move the lower slider left or right to adjust brightness.");
		assertEquals(View.VISIBLE, next.getVisibility());
	}

	private static void assertPage(Dialog walkthrough, int diagram, String text) {
		View image = walkthrough.findViewById(R.id.walkthroughImage);
		// getCreatedFromResId tells which drawable resource was set as the background.
		assertEquals(diagram, shadowOf(image.getBackground()).getCreatedFromResId());
		assertEquals(text, ((TextView) walkthrough.findViewById(R.id.walkthroughText)).getText().toString());
	}

	@Test
	public void walkthroughVideoButtonViewsItsUrl() {
		openFromRow(R.id.main_menu_help_tr).findViewById(R.id.walkthrough_btn).performClick();
		// The video button starts a view intent for its link rather than opening a dialog.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://youtu.be/qsza5yVzLfg", intent.getDataString());
	}

	@Test
	public void locationSwitchIsStoredAndShownNextTime() {
		Switch location = (Switch) openFromRow(R.id.main_menu_settings_tr).findViewById(R.id.location_switch);
		// The switch is off when nothing has been stored.
		assertFalse(location.isChecked());
		location.setChecked(true);
		// Cancel closes the dialog without undoing the stored value.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();

		location = (Switch) openFromRow(R.id.main_menu_settings_tr).findViewById(R.id.location_switch);
		assertTrue(location.isChecked());
		// This time the dialog is left open, yet the next opening shows the switch off, so the
		// value is stored when the switch changes, not when the dialog closes.
		location.setChecked(false);

		location = (Switch) openFromRow(R.id.main_menu_settings_tr).findViewById(R.id.location_switch);
		assertFalse(location.isChecked());
	}
}
