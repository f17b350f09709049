/*
 * Tests each settings entry by calling its change or click listener directly. It then checks where
 * the result lands: the checkbox or summary, the secure setting, and the settings file read back
 * through a fresh EnterpriseNfcAdapter. NFC is turned on before every test. start() builds a new
 * main activity, so a second call shows what a restart reads back. Changes that reach the chip
 * close a progress dialog when done, so apply() waits for that dialog; change() does not wait and
 * suits refusals shown without it.
 */
package com.enterprise.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;

import com.android.settings.EnterpriseSettings.EnterpriseNfcAdapter;
import com.android.settings.EnterpriseSettings.NfcEnterprise;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PrefsFragmentTest {

	private PrefsFragment fragment;

	@Before
	public void nfcOn() {
		Screens.nfcAdapter(true);
	}

	private void start() {
		fragment = Screens.fragment(Screens.startMain());
	}

	private void change(String key, Object newValue) {
		Preference preference = fragment.findPreference(key);
		preference.getOnPreferenceChangeListener().onPreferenceChange(preference, newValue);
	}

	private void apply(String key, Object newValue) {
		change(key, newValue);
		Screens.awaitApplied();
	}

	private void openReaderMode() {
		Preference readerMode = fragment.findPreference("reader_mode");
		readerMode.getOnPreferenceClickListener().onPreferenceClick(readerMode);
	}

	private boolean checked(String key) {
		return ((CheckBoxPreference) fragment.findPreference(key)).isChecked();
	}

	private static String secure(String key) {
		return Settings.Secure.getString(Screens.app().getContentResolver(), key);
	}

	/**
	 * A new adapter reads the file again on each call, so it sees whatever the screen's adapter
	 * last wrote.
	 */
	private static NfcEnterprise stored() {
		return new EnterpriseNfcAdapter(Screens.app()).getNfcEnterpriseSettings();
	}

	/**
	 * This is the same path the adapter uses, so tests can plant file contents that the adapter
	 * will reject.
	 */
	private static File store() {
		return new File(Screens.app().getFilesDir(), "libnfc-enterprise.conf");
	}

	@Test
	public void peerToPeerTurnsOff() {
		start();
		apply("p2p_key", false);

		assertFalse(checked("p2p_key"));
		assertEquals("false", secure("p2p_key"));
		assertFalse(stored().p2P);
	}

	@Test
	public void cardEmulationTurnsOff() {
		start();
		apply("ce_key", false);

		assertFalse(checked("ce_key"));
		assertEquals("false", secure("ce_key"));
		assertFalse(stored().enableCE);
	}

	@Test
	public void lockScreenTurnsOn() {
		start();
		apply("enable_nfc_on_lock", true);

		assertTrue(checked("enable_nfc_on_lock"));
		assertEquals("true", secure("enable_nfc_on_lock"));
		assertTrue(stored().enableNfcLock);
	}

	@Test
	public void ndefSkipTurnsOn() {
		start();
		openReaderMode();
		apply("ndef_support_key", true);

		assertTrue(checked("ndef_support_key"));
		assertTrue(stored().skipNdef);
	}

	@Test
	public void cpuBoostTurnsOn() {
		// Seeding "false" before start makes the box start unchecked, so turning it on is a real
		// change.
		Settings.Secure.putString(Screens.app().getContentResolver(), "cpu_speed", "false");
		start();
		assertFalse(checked("cpu_speed"));

		apply("cpu_speed", true);

		assertTrue(checked("cpu_speed"));
		assertTrue(stored().enableCPUBoost);
	}

	@Test
	public void pollingModeStandard() {
		start();
		apply("card_Detection", "Standard");

		// "Standard" is stored as polling mode 1 (0 low power, 1 standard, 2 hybrid), and the
		// secure setting is kept under "polling_modes", not the preference key.
		assertEquals(1, stored().pollingMode);
		assertEquals("Standard", fragment.findPreference("card_Detection").getSummary());
		assertEquals("Standard", secure("polling_modes"));
	}

	@Test
	public void baudRate424() {
		start();
		apply("baudrate", "424 Kbps");

		// Baud codes 1, 2, 4 and 8 stand for 106, 212, 424 and 848 Kbps, so "424 Kbps" is stored
		// as 4.
		assertEquals(4, stored().baudRate);
		assertEquals("424 Kbps", fragment.findPreference("baudrate").getSummary());
	}

	@Test
	public void cardTypesOneOffThenAllOn() {
		start();
		apply("type_a_key", false);

		// With A=1, B=2, F=4 and V=8, clearing Type A leaves 2+4+8 = 14, and the all-cards box
		// unticks as well.
		assertEquals(14, stored().techFlags);
		assertFalse(checked("type_a_key"));
		assertFalse(checked("type_all_key"));
		assertEquals("Type B,Type F,Type V", fragment.findPreference("supported_cards").getSummary());

		apply("type_all_key", true);

		// Turning on all cards stores 31, the same value as the defaults.
		assertEquals(31, stored().techFlags);
		for (String key : new String[] { "type_all_key", "type_a_key", "type_b_key", "type_f_key", "type_v_key" }) {
			assertTrue(key, checked(key));
		}
		assertEquals("All cards (default)", fragment.findPreference("supported_cards").getSummary());
	}

	@Test
	public void resetStoresAndShowsTheDefaults() throws Exception {
		// Every field, and several secure settings, is seeded away from its default, so the reset
		// has something to undo in each place.
		NfcEnterprise changed = stored();
		changed.pollingMode = 0;
		changed.baudRate = 8;
		changed.techFlags = 3;
		changed.p2P = false;
		changed.enableCE = false;
		changed.skipNdef = true;
		changed.enableNfcLock = true;
		changed.enableCPUBoost = true;
		new EnterpriseNfcAdapter(Screens.app()).setNfcEnterpriseSettings(Screens.app(), changed);
		Settings.Secure.putString(Screens.app().getContentResolver(), "polling_modes", "Low Power");
		Settings.Secure.putString(Screens.app().getContentResolver(), "baudrate_a", "848 Kbps");
		Settings.Secure.putString(Screens.app().getContentResolver(), "p2p_key", "false");
		Settings.Secure.putString(Screens.app().getContentResolver(), "enable_nfc_on_lock", "true");
		Settings.Secure.putString(Screens.app().getContentResolver(), "type_all_key", "false");
		Settings.Secure.putString(Screens.app().getContentResolver(), "type_b_key", "false");
		start();

		// A true change only opens the confirmation. The positive click, idling the main looper,
		// and waiting on the progress dialog let the reset finish.
		change("resetDialog", true);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure?", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Screens.awaitApplied();

		NfcEnterprise reset = stored();
		// These match the adapter's defaults: hybrid polling 2, baud 1, all cards 31, peer-to-peer
		// and card emulation on, the rest off.
		assertEquals(2, reset.pollingMode);
		assertEquals(1, reset.baudRate);
		assertEquals(31, reset.techFlags);
		assertTrue(reset.p2P && reset.enableCE);
		assertFalse(reset.skipNdef || reset.enableNfcLock || reset.enableCPUBoost);
		assertEquals("Hybrid (default)", fragment.findPreference("card_Detection").getSummary());
		assertEquals("106 Kbps", ((ListPreference) fragment.findPreference("baudrate")).getValue());
		assertTrue(checked("p2p_key") && checked("ce_key") && checked("type_all_key"));
		assertFalse(checked("cpu_speed") || checked("enable_nfc_on_lock") || checked("ndef_support_key"));
		// A change after the reset starts from the reset state, giving the same 14 as clearing
		// Type A from the defaults.
		apply("type_a_key", false);
		assertEquals(14, stored().techFlags);

		// A fresh start must show the defaults too, so the reset also replaced the seeded secure
		// settings.
		start();
		assertEquals("Hybrid (default)", fragment.findPreference("card_Detection").getSummary());
		assertEquals("106 Kbps", ((ListPreference) fragment.findPreference("baudrate")).getValue());
		assertTrue(checked("p2p_key"));
		assertFalse(checked("enable_nfc_on_lock"));
	}

	@Test
	public void refusedLockScreenChangeShowsTheRefusal() throws Exception {
		// With only pollingMode present, parseInt fails on the missing baudRate, so the adapter
		// returns its unreadable copy with polling mode 3. invalidParameter refuses a save of that
		// copy before write, so the file keeps its text.
		Files.write(store().toPath(), "pollingMode=7\n".getBytes());
		start();
		apply("enable_nfc_on_lock", true);

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid polling mode"));
		assertEquals("pollingMode=7\n", new String(Files.readAllBytes(store().toPath())));
	}

	@Test
	public void unreadableStoreBlocksHardwareChanges() throws Exception {
		// Mode 9 is out of range, so the read yields polling mode 3. The test expects the hardware
		// entries to be disabled and a toast about the missing file.
		Files.write(store().toPath(), "pollingMode=9\n".getBytes());
		start();

		openReaderMode();
		for (String key : new String[] { "ndef_support_key", "card_Detection", "baudrate", "cpu_speed" }) {
			assertFalse(key, fragment.findPreference(key).isEnabled());
		}
		assertEquals("libnfc-enterprise.conf not present. Perform NFC off/on to create it",
				ShadowToast.getTextOfLatestToast());

		// change() is used here because the refusal is shown as a toast, not through the progress
		// dialog.
		change("baudrate", "424 Kbps");

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to update hardware settings."));
		assertEquals("pollingMode=9\n", new String(Files.readAllBytes(store().toPath())));
		// The secure baud setting stays at its default, since the refused change is not recorded.
		assertEquals("106 Kbps", secure("baudrate_a"));
	}

	@Test
	public void refusedBaudRateShowsTheErrorWithItsHint() {
		start();
		// The expected error dialog comes from the adapter's baud check. Validation runs before
		// write, so the settings file is never created.
		apply("baudrate", "999 Kbps");

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error!", shadowOf(error).getTitle());
		assertTrue(shadowOf(error).getMessage().toString().startsWith("Invalid baud rate"));
		assertTrue(shadowOf(error).getMessage().toString().endsWith("Possible values are 106, 212, 424 and 848 Kbps"));
		assertFalse(store().exists());
	}
}
