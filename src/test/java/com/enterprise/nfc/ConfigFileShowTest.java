/*
 * Drives the config screen under Robolectric. Each test writes a sample config at a fixed system
 * path, starts the screen, and checks what its views, menu and key handling produce. Tests that
 * write the file delete it in a finally block, so a failed assertion does not leave it behind for
 * later tests; the empty-body test deletes it first for the same reason. One test reaches the
 * screen from the main settings list through a preference listener. Another follows the intent the
 * screen starts into the full-file viewer.
 */
package com.enterprise.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ConfigFileShowTest {

	private static final File CONFIG = new File("/etc/libnfc-nxp.conf");
	/**
	 * The sample has lines before, inside and after the enterprise block, so the filtered view can
	 * show which lines survive. The full-file test compares the viewer's text against this string
	 * unchanged.
	 */
	private static final String CONTENT = "# NXP config\n"
			+ "NFC EnterpriseSettings start\n"
			+ "Chip Version 2\n"
			+ "Version##1.2#\n"
			+ "POLLING_MODE=2\n"
			+ "BAUD_RATE=1\n"
			+ "NFC EnterpriseSettings end\n"
			+ "AFTER_END=1\n";

	/**
	 * setup() runs create, start and resume, so the views and the options menu exist when the
	 * screen is returned.
	 */
	private static ConfigFileShow startShow() {
		return Robolectric.buildActivity(ConfigFileShow.class).setup().get();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void configFileDisplayStartsConfigFileShow() {
		Screens.nfcAdapter(true);
		MainActivity activity = Screens.startMain();
		Preference display = Screens.fragment(activity).findPreference("config_file_display");

		// Calling the listener directly checks only the intent it starts, without needing a
		// rendered preference list.
		display.getOnPreferenceClickListener().onPreferenceClick(display);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConfigFileShow.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void showsTheEnterprisePartAndItsVersion() throws Exception {
		Files.write(CONFIG.toPath(), CONTENT.getBytes());
		try {
			ConfigFileShow show = startShow();

			// The expected body keeps the leading comment line and the keys inside the block. It
			// drops both marker lines, the chip and version lines, and the line after the end
			// marker, and it begins with a newline.
			assertEquals("\n# NXP config\nPOLLING_MODE=2\nBAUD_RATE=1\n", text(show, R.id.configTextView));
			// The title holds the version taken from the "Version##1.2#" line.
			assertEquals("1.2", text(show, R.id.configTextViewTitle));
		} finally {
			CONFIG.delete();
		}
	}

	@Test
	public void withoutTheFileTheBodyStaysEmpty() {
		CONFIG.delete();
		assertEquals("", text(startShow(), R.id.configTextView));
	}

	@Test
	public void menuShowsTheChipVersions() {
		ConfigFileShow show = startShow();
		RoboMenu menu = new RoboMenu(show);

		show.onCreateOptionsMenu(menu);
		show.onPrepareOptionsMenu(menu);

		assertEquals("PN547 FW Version - FW:102A", menu.findItem(R.id.fw_version).getTitle());
		assertEquals("NFC Library Version - AR3.1.7", menu.findItem(R.id.libnfc_version).getTitle());
	}

	@Test
	public void homeFinishes() {
		ConfigFileShow show = startShow();
		show.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(show.isFinishing());
	}

	@Test
	public void holdingVolumeUpOpensTheWholeFile() throws Exception {
		Files.write(CONFIG.toPath(), CONTENT.getBytes());
		try {
			ConfigFileShow show = startShow();
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
			KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);

			// Eighty-nine downs, an up, then one down: the up in between must restart the count,
			// so nothing has started yet.
			for (int i = 0; i < 89; i++)
				show.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, down);
			show.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, up);
			show.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, down);
			assertNull(shadowOf(show).getNextStartedActivity());

			// With one down already counted since the last up, 89 more make 90 in a row, which
			// starts the full-file viewer.
			for (int i = 0; i < 89; i++)
				show.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, down);
			Intent started = shadowOf(show).getNextStartedActivity();
			assertEquals(ConfigFileContentDisplay.class.getName(), started.getComponent().getClassName());

			// Building with the started intent runs the viewer as the screen launched it.
			ConfigFileContentDisplay display = Robolectric.buildActivity(ConfigFileContentDisplay.class, started)
					.setup().get();
			assertEquals(CONTENT, text(display, R.id.configTextView));
		} finally {
			CONFIG.delete();
		}
	}
}
