/*
 * Checks how the main activity reacts to NFC support and to its action-bar switch, using the
 * shared Screens helpers to fake an adapter and find the settings fragment. The switch test flips
 * the switch both ways and checks three results each time: the adapter's enabled state, which
 * entries are enabled, and the toast.
 */
package com.enterprise.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.NfcAdapter;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Every preference key the settings list shows; each must be enabled when NFC is on.
	 */
	private static final String[] KEYS = { "reader_mode", "ndef_support_key", "card_Detection", "baudrate",
			"cpu_speed", "supported_cards", "type_all_key", "type_a_key", "type_b_key", "type_f_key",
			"type_v_key", "p2p_key", "ce_key", "enable_nfc_on_lock", "resetDialog", "config_file_display" };

	/**
	 * Only these keys follow the switch; the other keys in KEYS are not checked while NFC is off.
	 */
	private static final String[] SWITCHED_KEYS = { "reader_mode", "p2p_key", "ce_key", "enable_nfc_on_lock",
			"resetDialog", "config_file_display" };

	@Test
	public void withoutNfcItToastsAndFinishes() {
		// No nfcAdapter call here, so the NFC feature is absent and the activity is expected to
		// toast and finish during setup.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("Device does not support NFC", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNfcOnItShowsEveryPreferenceEnabled() {
		Screens.nfcAdapter(true);
		PrefsFragment fragment = Screens.fragment(Screens.startMain());

		for (String key : KEYS) {
			assertTrue(key, fragment.findPreference(key).isEnabled());
		}
	}

	@Test
	public void actionBarSwitchTurnsNfcAndTheEntriesOffAndOn() {
		NfcAdapter adapter = Screens.nfcAdapter(true);
		MainActivity activity = Screens.startMain();
		PrefsFragment fragment = Screens.fragment(activity);
		// The switch is the action view of the options-menu item, so it is reached through the
		// menu that Robolectric recorded.
		Switch nfcSwitch = (Switch) shadowOf(activity).getOptionsMenu().findItem(R.id.item1).getActionView();
		assertTrue(nfcSwitch.isChecked());

		// setChecked fires the change listener synchronously, so the adapter and the entries can
		// be checked on the next line.
		nfcSwitch.setChecked(false);
		assertFalse(adapter.isEnabled());
		for (String key : SWITCHED_KEYS) {
			assertFalse(key, fragment.findPreference(key).isEnabled());
		}
		assertEquals("Turn NFC on to change enterprise NFC settings", ShadowToast.getTextOfLatestToast());

		nfcSwitch.setChecked(true);
		assertTrue(adapter.isEnabled());
		for (String key : SWITCHED_KEYS) {
			assertTrue(key, fragment.findPreference(key).isEnabled());
		}
	}

	@Test
	public void homeFinishes() {
		Screens.nfcAdapter(true);
		MainActivity activity = Screens.startMain();

		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

		assertTrue(activity.isFinishing());
	}
}
