/*
 * Shared setup for the screen tests: it fakes NFC support and the adapter state, builds the main
 * activity through its full lifecycle, finds the settings fragment, and waits for background apply
 * work. nfcAdapter must run before startMain; without it, MainActivityTest shows the activity
 * toasting and finishing.
 */
package com.enterprise.nfc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as a device with NFC would, and waits for its apply tasks. */
final class Screens {

	private Screens() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static NfcAdapter nfcAdapter(boolean enabled) {
		// NfcAdapter.getDefaultAdapter returns null on a device without the NFC feature, so the
		// feature is declared first.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app());
		shadowOf(adapter).setEnabled(enabled);
		return adapter;
	}

	static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static PrefsFragment fragment(MainActivity activity) {
		// The fragment is found by the container it was added to, android.R.id.content.
		return (PrefsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Waits until the apply task that showed the latest dialog has closed it. */
	static void awaitApplied() {
		Dialog progress = ShadowDialog.getLatestDialog();
		long deadline = System.currentTimeMillis() + 20_000;
		// Idling the main looper runs work posted back from the apply task, which closes the
		// dialog. The sleep gives the background thread time, and after 20 seconds the assertion
		// fails the test rather than hanging.
		while (progress.isShowing()) {
			assertTrue("apply task still running", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
