/*
 * Shows and edits enterprise NFC settings as an Android preference screen. Each setting lives in
 * two places: a Settings.Secure string key, which the update methods read, fill with a default
 * when missing and copy into the widgets at start, and an NfcEnterprise object, which the
 * background tasks fetch from EnterpriseNfcAdapter, change one field of, store with
 * setNfcEnterpriseSettings and then apply by turning the NFC adapter off and on.
 * onPreferenceChange returns false for every change, so the framework never stores a new value and
 * each task sets its widget and key itself in onPreExecute. The shared flag_showing_dialog field
 * lets one such task run at a time, and the shared dialog field holds the progress dialog of the
 * running task.
 */
package com.enterprise.nfc;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.android.settings.EnterpriseSettings.EnterpriseNfcAdapter;
import com.android.settings.EnterpriseSettings.NfcEnterprise;

/**
 * The fragment is its own listener for preference changes, preference clicks and the NFC on/off
 * switch; intializeHandlers registers it on each widget by key.
 */
public class PrefsFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Nested screen for the reader-mode controls; clicking it reloads those controls from their
	 * keys and enables or disables them by polling mode.
	 */
	private PreferenceScreen mReaderMode;
	/**
	 * Clicking this entry starts ConfigFileShow.
	 */
	private PreferenceScreen mConfigDisplay;
	/**
	 * NDEF checkbox; the NDEF task stores its checked state as skipNdef.
	 */
	private CheckBoxPreference mndefsupport;
	private CheckBoxPreference mP2p;
	private CheckBoxPreference mce;
	private CheckBoxPreference mCpuBoost;
	private CheckBoxPreference mNfcLock;
	/**
	 * Screen holding the type checkboxes; its summary is rebuilt from the type keys after each
	 * type change.
	 */
	private PreferenceScreen mSupportedCards;
	/**
	 * Reset entry; its change listener asks for confirmation and runs LongOperation, and it is
	 * disabled with the other NFC-dependent controls while NFC is off.
	 */
	private Preference resetDialogPreference;
	/**
	 * Polling-mode list; the card_Detection task compares its value against "Low Power",
	 * "Standard" and "Hybrid (default)".
	 */
	private ListPreference mPollingModeList;
	/**
	 * Baud-rate list; the baudrate task compares its value against "106 Kbps", "212 Kbps", "424
	 * Kbps" and "848 Kbps".
	 */
	private ListPreference mBaudRateList;
	/**
	 * The type checkboxes are static fields, so every instance of this class shares them. mtypeAll
	 * is set or cleared by the sync block in onPreferenceChange as the four single types change.
	 */
	static CheckBoxPreference mtypeAll;
	static CheckBoxPreference mtypeA;
	static CheckBoxPreference mtypeB;
	static CheckBoxPreference mtypeF;
	static CheckBoxPreference mtypeV;

	/**
	 * Progress dialog of the task now running; each task's onPreExecute replaces it, and its
	 * onPostExecute, onPause and onStop dismiss it.
	 */
	private ProgressDialog dialog;

	/**
	 * Root adapter of the supported-cards screen; the type tasks notify it so the nested list
	 * redraws the new summary.
	 */
	private BaseAdapter supportedCardsAdapter;
	private Intent startIntent;
	private NfcAdapter mNfcAdapter;

	/**
	 * Reads and stores the NfcEnterprise settings object; created in onCreate after
	 * intializeHandlers.
	 */
	private EnterpriseNfcAdapter mEnterpriseNfcAdapter;
	/**
	 * Last pollingMode read from the adapter. A value of 3 is the case in which the hardware
	 * controls are disabled and a toast about libnfc-enterprise.conf is shown instead of starting
	 * a task.
	 */
	public static int confpollingmode;

	/**
	 * Copies of the lock, CPU-boost and NDEF states; the CPU and NDEF tasks read cpuBoost and
	 * ndefsupport in doInBackground after onPreExecute has set them.
	 */
	boolean nfcLock;
	boolean cpuBoost;
	boolean ndefsupport;

	/**
	 * Card technology mask: type A adds 1, B adds 2, F adds 4 and V adds 8. Each type task
	 * rebuilds it from the keys before storing it as techFlags.
	 */
	int flags = 0;
	/**
	 * Baud-rate code; reset to 0 at the top of onPreferenceChange and set to 1, 2, 4 or 8 by the
	 * baud-rate task.
	 */
	int baudRate = 0;
	/**
	 * Guard that is 1 while a settings task runs and 0 otherwise. A change made while it is 1
	 * starts nothing, and because onPreferenceChange returns false the widget keeps its old state.
	 */
	int flag_showing_dialog = 0;

	/**
	 * Last polling-mode and baud-rate strings, set by the update methods and the list tasks.
	 */
	String pollingmode, baudRateA1;

	/**
	 * Activity context kept for starting ConfigFileShow from onPreferenceClick.
	 */
	private Context mContext;
	/**
	 * NFC on/off switch; onCreate builds one for the action bar, and onCreateOptionsMenu replaces
	 * it with the menu item's action view.
	 */
	Switch mActionBarSwitch;

	/**
	 * Builds the fragment with the section number in its arguments bundle, which the framework
	 * keeps when it recreates the fragment.
	 */
	public static PrefsFragment newInstance(int sectionNumber) {

		PrefsFragment mPrefsFragment = new PrefsFragment();

		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		mPrefsFragment.setArguments(args);

		return mPrefsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.i("eNfc", "Enterprise app created");

		// Every findPreference call below and in intializeHandlers depends on the keys defined in
		// this resource.
		addPreferencesFromResource(R.xml.preferences);
		resetDialogPreference = this.getPreferenceScreen()
				.findPreference("resetDialog");

		// This listener returns false, so the reset entry's own value never changes; the reset
		// itself runs only when Confirm is pressed in the dialog.
		resetDialogPreference
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setMessage("Are you sure?")
								.setPositiveButton("Confirm",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

												// LongOperation gets the activity for its progress
												// dialog; the empty string passed to execute is
												// ignored by doInBackground.
												new LongOperation(
														getActivity())
														.execute("");
											}
										})
								.setNegativeButton(
										R.string.cancel,
										new DialogInterface.OnClickListener() {
											// Cancel only closes the dialog and changes nothing.
											public void onClick(
													DialogInterface dialog,
													int id) {
											}
										});

						builder.show();

						return false;
					}
				});

		// Must run before everything below: it finds the widgets and sets mNfcAdapter, which the
		// update methods and the switch setup at the end of this method use.
		intializeHandlers();
		// pollingMode is copied into confpollingmode before the update methods run, because the
		// NDEF, CPU, polling and baud-rate ones disable their widget when it is 3.
		mEnterpriseNfcAdapter = new EnterpriseNfcAdapter(getActivity());

		NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
				.getNfcEnterpriseSettings();

		confpollingmode = mNfcEnterprise.pollingMode;

		Log.i("eNfc",
				"onCreate Main - onPreferenceClick: mNfcEnterprise.pollingMode"
						+ mNfcEnterprise.pollingMode);

		Log.i("eNfc",
				"onCreate Main - onPreferenceClick: mNfcEnterprise.baudrate"
						+ mNfcEnterprise.baudRate);

		Log.i("eNfc", "onCreate Main - onPreferenceClick: mNfcEnterprise.p2P"
				+ mNfcEnterprise.p2P);

		// Each update method reads its Settings.Secure key, writes a default back when the key is
		// missing or empty, and sets the widget, so the screen shows the stored keys rather than
		// the resource defaults.
		updateCurrentp2pSupport();
		updateCurrentLockSupport();
		updateCurrentCESupport();
		updateCurrentNdefSupport();
		updateCurrentCpuBoost();
		updateCurrentPollongModesSummary();
		updateCurrentBaudRateSummary();
		updateCurrentCardTypes();

		Log.i("eNfc", "Technologies are : " + mNfcEnterprise.techFlags);

		if (mNfcEnterprise.skipNdef) {
			Log.i("eNfc", "Skip NDEF is true");
		} else {
			Log.i("eNfc", "Skip NDEF is false");
		}
		// Only 0, 1 and 2 are named here; any other value, 3 included, logs nothing.
		if (mNfcEnterprise.pollingMode == 0) {
			Log.i("eNfc", "Polling mode is low power");
		} else if (mNfcEnterprise.pollingMode == 1) {
			Log.i("eNfc", "Polling mode is standard");
		} else if (mNfcEnterprise.pollingMode == 2) {
			Log.i("eNfc", "Polling mode is hybrid");
		}

		if (mNfcEnterprise.p2P) {
			Log.i("eNfc", "Peer to peer mode is true");
		} else {
			Log.i("eNfc", "Peer to peer mode is false");
		}

		if (mNfcEnterprise.enableCE) {
			Log.i("eNfc", "Card emulation mode is true");
		} else {
			Log.i("eNfc", "Card emulation mode is false");
		}

		if (mNfcEnterprise.enableNfcLock) {
			Log.i("eNfc", "Enable nfc on lock screen is true");
		} else {
			Log.i("eNfc", "Enable nfc on lock screen is false");
		}

		if (mNfcEnterprise.enableCPUBoost) {
			Log.i("eNfc", "Enable CPU speed is true");
		} else {
			Log.i("eNfc", "Enable CPU speed is false");
		}

		Log.i("eNfc", "Baud rate value is : " + mNfcEnterprise.baudRate);


		// ACTION BAR
		final Activity activity = getActivity();
		// Created before the instanceof check so the listener and setChecked below always have a
		// switch, even when the host is not a PreferenceActivity.
		mActionBarSwitch = new Switch(activity);
		mContext = activity;

		// Only a PreferenceActivity host gets the switch as a custom action bar view, padded at
		// its end and centered vertically.
		if (activity instanceof PreferenceActivity) {
			final int padding = activity
					.getResources()
					.getDimensionPixelSize(R.dimen.action_bar_switch_padding);
			mActionBarSwitch.setPaddingRelative(0, 0, padding, 0);

			// The second argument is the mask, so only the custom-view option changes and the
			// other action bar options keep their state.
			activity.getActionBar()
					.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
							ActionBar.DISPLAY_SHOW_CUSTOM);
			activity.getActionBar().setCustomView(
					mActionBarSwitch,
					new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
							ActionBar.LayoutParams.WRAP_CONTENT,
							Gravity.CENTER_VERTICAL | Gravity.END));
		}

		// The listener is attached before setChecked: a new Switch starts unchecked, so when NFC
		// is on setChecked(true) changes the state and calls onCheckedChanged, which enables the
		// adapter and the six NFC-dependent controls; when NFC is off nothing changes and no
		// callback runs.
		mActionBarSwitch.setOnCheckedChangeListener(this);
		mActionBarSwitch.setChecked(mNfcAdapter.isEnabled());
		// Makes the framework call onCreateOptionsMenu, which swaps in the menu switch.
		setHasOptionsMenu(true);

	}

	/**
	 * Looks up each widget by key and registers this fragment as its listener. P2P and card
	 * emulation start checked here; updateCurrentp2pSupport and updateCurrentCESupport then set
	 * them from the stored keys.
	 */
	private void intializeHandlers() {

		mNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());

		startIntent = getActivity().getIntent();
		mReaderMode = (PreferenceScreen) findPreference("reader_mode");
		mReaderMode.setOnPreferenceClickListener(this);

		mConfigDisplay = (PreferenceScreen) findPreference("config_file_display");
		mConfigDisplay.setOnPreferenceClickListener(this);

		mP2p = (CheckBoxPreference) findPreference("p2p_key");
		mP2p.setOnPreferenceChangeListener(this);
		mP2p.setChecked(true);

		Log.i("eNfc", "intializeHandlers : True");

		mce = (CheckBoxPreference) findPreference("ce_key");
		mce.setOnPreferenceChangeListener(this);
		mce.setChecked(true);

		mCpuBoost = (CheckBoxPreference) findPreference("cpu_speed");
		mCpuBoost.setOnPreferenceChangeListener(this);

		mNfcLock = (CheckBoxPreference) findPreference("enable_nfc_on_lock");
		mNfcLock.setOnPreferenceChangeListener(this);

		mSupportedCards = (PreferenceScreen) findPreference("supported_cards");
		// Kept so the type tasks can call notifyDataSetChanged after changing the summary.
		supportedCardsAdapter = (BaseAdapter) mSupportedCards.getRootAdapter();

		mndefsupport = (CheckBoxPreference) findPreference("ndef_support_key");
		mndefsupport.setOnPreferenceChangeListener(this);

		mPollingModeList = (ListPreference) findPreference("card_Detection");
		mPollingModeList.setOnPreferenceChangeListener(this);

		mBaudRateList = (ListPreference) findPreference("baudrate");
		mBaudRateList.setOnPreferenceChangeListener(this);

		mtypeAll = (CheckBoxPreference) findPreference("type_all_key");
		mtypeAll.setOnPreferenceChangeListener(this);

		mtypeA = (CheckBoxPreference) findPreference("type_a_key");
		mtypeA.setOnPreferenceChangeListener(this);

		mtypeB = (CheckBoxPreference) findPreference("type_b_key");
		mtypeB.setOnPreferenceChangeListener(this);

		mtypeF = (CheckBoxPreference) findPreference("type_f_key");
		mtypeF.setOnPreferenceChangeListener(this);

		mtypeV = (CheckBoxPreference) findPreference("type_v_key");
		mtypeV.setOnPreferenceChangeListener(this);
	}

	/**
	 * Resets the enterprise settings through the adapter and then cycles NFC. Meanwhile
	 * onPreExecute puts the widgets and their Settings.Secure keys at all card types, P2P and card
	 * emulation on, NDEF, CPU boost and lock off, "Hybrid (default)" and "106 Kbps".
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {

		/**
		 * The dialog goes into the shared field, so onPause and onStop can dismiss it while the
		 * reset runs.
		 */
		public LongOperation(Activity activity) {
			dialog = new ProgressDialog(activity);
		}

		@Override
		protected String doInBackground(String... params) {
			// The reset goes through the adapter. onPreExecute has written the Settings.Secure keys.
			mEnterpriseNfcAdapter.resetEnterpriseSettings(getActivity());
			// The adapter is turned off, left 2 s, turned on and left 3 s, as in every task here;
			// an interrupted sleep is ignored and the next step runs anyway.
			mNfcAdapter.disable();
			try {
				Thread.sleep(2000);
			} catch (Exception e) {

			}
			mNfcAdapter.enable();
			try {
				Thread.sleep(3000);
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// This one-second wait runs on the UI thread, before the guard is cleared and the
			// dialog closed.
			try {
				Thread.sleep(1000);
			} catch (Exception e) {

			}

			// Clearing the guard lets the next preference change start its task.
			flag_showing_dialog = 0;
			if (dialog.isShowing())
				dialog.dismiss();
		}

		/**
		 * Runs on the UI thread before doInBackground, so the widgets and keys already show the
		 * reset values while the adapter reset and NFC restart run.
		 */
		@Override
		protected void onPreExecute() {
			dialog.setTitle("Please wait...");
			dialog.setMessage("Applying settings");
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			dialog.show();

			mtypeAll.setChecked(true);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"type_all_key", "true");
			mtypeA.setChecked(true);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"type_a_key", "true");
			mtypeB.setChecked(true);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"type_b_key", "true");
			mtypeF.setChecked(true);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"type_f_key", "true");
			mtypeV.setChecked(true);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"type_v_key", "true");
			mP2p.setChecked(true);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"p2p_key", "true");
			mndefsupport.setChecked(false);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"ndef_support_key", "false");
			mCpuBoost.setChecked(false);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"cpu_speed", "false");
			mNfcLock.setChecked(false);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"enable_nfc_on_lock", "false");
			// The polling and baud-rate lists get their default strings as both value and summary,
			// the same defaults the update methods write for missing keys.
			mPollingModeList.setValue("Hybrid (default)");
			mPollingModeList.setSummary("Hybrid (default)");
			Settings.Secure.putString(getActivity().getContentResolver(),
					"polling_modes", "Hybrid (default)");
			mce.setChecked(true);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"ce_key", "true");
			mBaudRateList.setValue("106 Kbps");
			mBaudRateList.setSummary("106 Kbps");
			Settings.Secure.putString(getActivity().getContentResolver(),
					"baudrate_a", "106 Kbps");
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

	@Override
	public void onResume() {
		Log.i("eNfc", " OnResume called... ");

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A task finishing after this sees isShowing false and skips its dismiss; the type tasks
		// then also skip their summary refresh.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

	}

	@Override
	public void onStop() {
		super.onStop();

		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Drops the whole hierarchy and inflates it again from the resource.
		getPreferenceScreen().removeAll();
		addPreferencesFromResource(R.xml.preferences);

	}

	/**
	 * Sets up the ActionBar switch that turns NFC on or off and shows its
	 * current state.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// R.menu.main must hold item1 with a Switch action view, since its action view is cast to
		// Switch below.
		inflater.inflate(R.menu.main, menu);

		final MenuItem toggleservice = menu.findItem(R.id.item1);
		mActionBarSwitch = (Switch) toggleservice.getActionView();

		// With NFC off, the reset entry, reader mode, config display, P2P, card emulation and lock
		// controls are disabled and the user is told to turn NFC on.
		if (mNfcAdapter.isEnabled()) {

			mActionBarSwitch.setChecked(true);
		} else {

			mActionBarSwitch.setChecked(false);
			mReaderMode.setEnabled(false);
			mP2p.setEnabled(false);
			mce.setEnabled(false);
			mNfcLock.setEnabled(false);
			resetDialogPreference.setEnabled(false);
			mConfigDisplay.setEnabled(false);

			Toast.makeText(getActivity(),
					"Turn NFC on to change enterprise NFC settings",
					Toast.LENGTH_LONG).show();

			Toast.makeText(getActivity(),
					"Turn NFC on to change enterprise NFC settings",
					Toast.LENGTH_LONG).show();

		}

		// The state set above already matches isEnabled, so this setChecked changes nothing and
		// does not call onCheckedChanged; only later toggles do.
		mActionBarSwitch.setOnCheckedChangeListener(this);
		mActionBarSwitch.setChecked(mNfcAdapter.isEnabled());

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Turns the adapter on or off to match the switch and enables or disables the same six
	 * controls that onCreateOptionsMenu handles.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			mNfcAdapter.enable();
			mReaderMode.setEnabled(true);
			mP2p.setEnabled(true);
			mce.setEnabled(true);
			mNfcLock.setEnabled(true);
			resetDialogPreference.setEnabled(true);
			mConfigDisplay.setEnabled(true);
		} else {
			mNfcAdapter.disable();
			mReaderMode.setEnabled(false);
			mP2p.setEnabled(false);
			mce.setEnabled(false);
			mNfcLock.setEnabled(false);
			resetDialogPreference.setEnabled(false);
			mConfigDisplay.setEnabled(false);
			Toast.makeText(getActivity(),
					"Turn NFC on to change enterprise NFC settings",
					Toast.LENGTH_LONG).show();

			Toast.makeText(getActivity(),
					"Turn NFC on to change enterprise NFC settings",
					Toast.LENGTH_LONG).show();
		}
		// Keeps mActionBarSwitch in step with the switch that fired; when they are the same switch
		// the state is unchanged and no listener runs again.
		mActionBarSwitch.setChecked(isChecked);
	}

	/****************************************************************************************************/
	/** update preferences **/
	/****************************************************************************************************/

	private void updateCurrentCardsSummary() {
		// Builds the supported-cards summary from the five type keys without changing any key or
		// checkbox. flag is 0 while nothing is listed, 1 once All applies and 2 once a single type
		// is listed.
		String summary = "";
		String typeAll, typea, typeb, typef, typev;
		Boolean boolall, boola, boolb, boolf, boolv;
		int flag = 0;

		typeAll = Settings.Secure.getString(getActivity().getContentResolver(),
				"type_all_key");

		// A missing or empty All key counts as All on.
		if (typeAll == null || typeAll.equals("") == true) {

			flag = 1;
			summary = summary.concat("All cards (default)");
		} else {
			boolall = Boolean.valueOf(typeAll);
			if (boolall == true) {
				flag = 1;
				summary = summary.concat("All cards (default)");
			}
		}

		typea = Settings.Secure.getString(getActivity().getContentResolver(),
				"type_a_key");
		// Once All applies (flag 1) the type blocks add nothing. Otherwise a missing or empty key
		// counts as on, and a present key appends the type only when Boolean.valueOf reads it as
		// true, which ignores case.
		if ((typea != null && typea.equals("") != true) || flag == 1) {
			if (flag != 1) {
				boola = Boolean.valueOf(typea);
				if (boola == true) {
					summary = summary.concat("Type A");
					flag = 2;
				}
			}
		} else {
			Log.e("eNfc", "Update cards inside A if" + summary + " " + flag);
			summary = summary.concat("Type A");
			flag = 2;
		}

		typeb = Settings.Secure.getString(getActivity().getContentResolver(),
				"type_b_key");
		if ((typeb != null && typeb.equals("") != true) || flag == 1) {
			if (flag != 1) {
				boolb = Boolean.valueOf(typeb);
				if (boolb == true) {
					flag = 2;
					summary = summary.concat(",Type B");
				}
			}
		} else {
			summary = summary.concat(",Type B");
			flag = 2;
		}

		typef = Settings.Secure.getString(getActivity().getContentResolver(),
				"type_f_key");
		if ((typef != null && typef.equals("") != true) || flag == 1) {
			if (flag != 1) {
				boolf = Boolean.valueOf(typef);
				if (boolf == true) {
					flag = 2;
					summary = summary.concat(",Type F");

				}
			}
		} else {
			summary = summary.concat(",Type F");
			flag = 2;

		}

		typev = Settings.Secure.getString(getActivity().getContentResolver(),
				"type_v_key");
		if ((typev != null && typev.equals("") != true) || flag == 1) {
			if (flag != 1) {
				boolv = Boolean.valueOf(typev);
				if (boolv == true) {
					flag = 2;
					summary = summary.concat(",Type V");

				}
			}
		} else {
			summary = summary.concat(",Type V");
			flag = 2;

		}

		// Types after A are appended with a leading comma, so when A is off the first comma is
		// dropped. Example: All false, A false, B true, F false, V missing gives ",Type B,Type V",
		// then "Type B,Type V".
		if (summary.startsWith(",")) {
			summary = summary.replaceFirst(",", "");
		}
		mSupportedCards.setSummary(summary);
		// When every key is present and false, flag stays 0 and the summary becomes "None".
		if (flag == 0) {
			mSupportedCards.setSummary("None");
		}

	}

	/**
	 * Same decision rules as updateCurrentCardsSummary, but each decision is also written back to
	 * its checkbox and key, so afterwards all five keys hold "true" or "false". A missing All key,
	 * or All true, turns all five on; with All false, a missing type key becomes true and a
	 * present one is rewritten from its parsed value.
	 */
	private void updateCurrentCardTypes() {

		String summary = "";
		String typeAll, typea, typeb, typef, typev;
		Boolean boolall, boola, boolb, boolf, boolv;
		int flag = 0;

		typeAll = Settings.Secure.getString(getActivity().getContentResolver(),
				"type_all_key");

		// A missing or empty All key is handled like All true: all five checkboxes and keys are
		// set on.
		if (typeAll == null || typeAll.equals("") == true) {

			flag = 1;
			mtypeAll.setChecked(true);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"type_all_key", "true");

			mtypeA.setChecked(true);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"type_a_key", "true");

			mtypeB.setChecked(true);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"type_b_key", "true");

			mtypeF.setChecked(true);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"type_f_key", "true");

			mtypeV.setChecked(true);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"type_v_key", "true");

			summary = summary.concat("All cards (default)");
		} else {
			boolall = Boolean.valueOf(typeAll);
			if (boolall == true) {
				flag = 1;
				mtypeAll.setChecked(true);
				Settings.Secure.putString(getActivity().getContentResolver(),
						"type_all_key", "true");

				mtypeA.setChecked(true);
				Settings.Secure.putString(getActivity().getContentResolver(),
						"type_a_key", "true");

				mtypeB.setChecked(true);
				Settings.Secure.putString(getActivity().getContentResolver(),
						"type_b_key", "true");

				mtypeF.setChecked(true);
				Settings.Secure.putString(getActivity().getContentResolver(),
						"type_f_key", "true");

				mtypeV.setChecked(true);
				Settings.Secure.putString(getActivity().getContentResolver(),
						"type_v_key", "true");

				summary = summary.concat("All cards (default)");
			} else {
				// All false clears its checkbox and key, and each type is then decided on its own
				// below.
				mtypeAll.setChecked(false);
				Settings.Secure.putString(getActivity().getContentResolver(),
						"type_all_key", "false");
			}
		}

		typea = Settings.Secure.getString(getActivity().getContentResolver(),
				"type_a_key");
		// Example: a stored "TRUE" parses as true and is written back as "true"; a stored "no"
		// parses as false and is written back as "false".
		if ((typea != null && typea.equals("") != true) || flag == 1) {
			if (flag != 1) {
				boola = Boolean.valueOf(typea);
				if (boola == true) {
					mtypeA.setChecked(true);
					Settings.Secure.putString(getActivity().getContentResolver(),
							"type_a_key", "true");
					summary = summary.concat("Type A");
					flag = 2;
				} else {
					mtypeA.setChecked(false);
					Settings.Secure.putString(getActivity().getContentResolver(),
							"type_a_key", "false");
				}
			}
		} else {
			mtypeA.setChecked(true);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"type_a_key", "true");
			summary = summary.concat("Type A");
			flag = 2;
		}

		typeb = Settings.Secure.getString(getActivity().getContentResolver(),
				"type_b_key");
		if ((typeb != null && typeb.equals("") != true) || flag == 1) {
			if (flag != 1) {
				boolb = Boolean.valueOf(typeb);
				if (boolb == true) {
					flag = 2;
					mtypeB.setChecked(true);
					Settings.Secure.putString(getActivity().getContentResolver(),
							"type_b_key", "true");
					summary = summary.concat(",Type B");
				} else {
					mtypeB.setChecked(false);
					Settings.Secure.putString(getActivity().getContentResolver(),
							"type_b_key", "false");
				}
			}
		} else {
			mtypeB.setChecked(true);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"type_b_key", "true");
			summary = summary.concat(",Type B");
			flag = 2;
		}

		typef = Settings.Secure.getString(getActivity().getContentResolver(),
				"type_f_key");
		if ((typef != null && typef.equals("") != true) || flag == 1) {
			if (flag != 1) {
				boolf = Boolean.valueOf(typef);
				if (boolf == true) {
					flag = 2;
					mtypeF.setChecked(true);
					Settings.Secure.putString(getActivity().getContentResolver(),
							"type_f_key", "true");
					summary = summary.concat(",Type F");

				} else {
					mtypeF.setChecked(false);
					Settings.Secure.putString(getActivity().getContentResolver(),
							"type_f_key", "false");
				}
			}
		} else {
			mtypeF.setChecked(true);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"type_f_key", "true");
			summary = summary.concat(",Type F");
			flag = 2;

		}

		typev = Settings.Secure.getString(getActivity().getContentResolver(),
				"type_v_key");
		// Logged before the V decision, showing the summary and flag built from All, A, B and F.
		Log.e("eNfc", "Update cards " + summary + " " + flag);
		if ((typev != null && typev.equals("") != true) || flag == 1) {
			if (flag != 1) {
				boolv = Boolean.valueOf(typev);
				if (boolv == true) {
					flag = 2;
					mtypeV.setChecked(true);
					Settings.Secure.putString(getActivity().getContentResolver(),
							"type_v_key", "true");
					summary = summary.concat(",Type V");

				} else {
					mtypeV.setChecked(false);
					Settings.Secure.putString(getActivity().getContentResolver(),
							"type_v_key", "false");
				}
			}
		} else {
			Log.e("eNfc", "Update cards inside V if" + summary + " " + flag);
			mtypeV.setChecked(true);
			Settings.Secure.putString(getActivity().getContentResolver(),
					"type_v_key", "true");
			summary = summary.concat(",Type V");
			flag = 2;

		}

		if (summary.startsWith(",")) {
			summary = summary.replaceFirst(",", "");
		}
		mSupportedCards.setSummary(summary);
		// Every type off leaves flag 0 and the summary "None".
		if (flag == 0) {
			mSupportedCards.setSummary("None");
		}

	}

	/**
	 * A present key is written back unchanged and parsed with Boolean.parseBoolean, so only "true"
	 * in any case checks the box; a missing or empty key is stored as "true" and checked.
	 */
	private void updateCurrentp2pSupport() {

		String p2p_key = Settings.Secure.getString(getActivity()
				.getContentResolver(), "p2p_key");

		Log.d("eNfc", "updateCurrentp2pSupport P2P " + p2p_key);

		if (p2p_key != null && p2p_key.equals("") != true) {
			Settings.Secure.putString(getActivity().getContentResolver(),
					"p2p_key", p2p_key);
			boolean boolp2p = Boolean.parseBoolean(p2p_key);
			mP2p.setChecked(boolp2p);

		} else {
			Settings.Secure.putString(getActivity().getContentResolver(),
					"p2p_key", "true");
			mP2p.setChecked(true);
		}

	}

	/**
	 * Same pattern as P2P, but a missing or empty lock key defaults to "false".
	 */
	private void updateCurrentLockSupport() {

		String lock = Settings.Secure.getString(getActivity()
				.getContentResolver(), "enable_nfc_on_lock");

		if (lock != null && lock.equals("") != true) {
			Settings.Secure.putString(getActivity().getContentResolver(),
					"enable_nfc_on_lock", lock);
			boolean boolLock = Boolean.parseBoolean(lock);
			mNfcLock.setChecked(boolLock);

		} else {
			Settings.Secure.putString(getActivity().getContentResolver(),
					"enable_nfc_on_lock", "false");
			mNfcLock.setChecked(false);
		}

	}

	/**
	 * Same pattern as P2P, with "true" as the default for a missing card-emulation key.
	 */
	private void updateCurrentCESupport() {

		String ce_key = Settings.Secure.getString(getActivity()
				.getContentResolver(), "ce_key");

		if (ce_key != null && ce_key.equals("") != true) {
			Settings.Secure.putString(getActivity().getContentResolver(),
					"ce_key", ce_key);
			boolean boolce = Boolean.parseBoolean(ce_key);
			mce.setChecked(boolce);

		} else {
			Settings.Secure.putString(getActivity().getContentResolver(),
					"ce_key", "true");
			mce.setChecked(true);
		}

	}

	/**
	 * Disables the box when confpollingmode is 3, then loads it like the other checkboxes with
	 * "false" as default; ndefsupport takes the same value. Only onPreferenceClick enables the box
	 * again.
	 */
	void updateCurrentNdefSupport() {
		if(confpollingmode == 3){
			mndefsupport.setEnabled(false);
		}

		String ndefsupport_key = Settings.Secure.getString(getActivity()
				.getContentResolver(), "ndef_support_key");

		if (ndefsupport_key != null && ndefsupport_key.equals("") != true) {
			Settings.Secure.putString(getActivity().getContentResolver(),
					"ndef_support_key", ndefsupport_key);
			ndefsupport = Boolean.parseBoolean(ndefsupport_key);
			mndefsupport.setChecked(ndefsupport);

		} else {
			Settings.Secure.putString(getActivity().getContentResolver(),
					"ndef_support_key", "false");
			mndefsupport.setChecked(false);
			ndefsupport = false;

		}
	}

	/**
	 * Disables the box when confpollingmode is 3, then loads it with "true" as the default for a
	 * missing key, while LongOperation writes "false" on reset.
	 */
	void updateCurrentCpuBoost() {
		if(confpollingmode == 3){
			mCpuBoost.setEnabled(false);
		}
		String cpuboost_key = Settings.Secure.getString(getActivity()
				.getContentResolver(), "cpu_speed");

		if (cpuboost_key != null && cpuboost_key.equals("") != true) {
			Settings.Secure.putString(getActivity().getContentResolver(),
					"cpu_speed", cpuboost_key);
			cpuBoost = Boolean.parseBoolean(cpuboost_key);
			mCpuBoost.setChecked(cpuBoost);

		} else {
			Settings.Secure.putString(getActivity().getContentResolver(),
					"cpu_speed", "true");
			mCpuBoost.setChecked(true);
			cpuBoost = true;

		}
	}

	/**
	 * The stored polling_modes key wins: when present it is written back and set as value and
	 * summary; when missing or empty, "Hybrid (default)" is. The first block, run only when the
	 * list has no value, writes that default first.
	 */
	private void updateCurrentPollongModesSummary() {

		if (confpollingmode == 3) {
			mPollingModeList.setEnabled(false);
		}

		String pollingKey = Settings.Secure.getString(getActivity()
				.getContentResolver(), "polling_modes");
		if (mPollingModeList != null) {
			String pollingVal = mPollingModeList.getValue();
			if (pollingVal == null || pollingVal.isEmpty()) {
				Settings.Secure.putString(getActivity().getContentResolver(),
						"polling_modes", "Hybrid (default)");
				mPollingModeList.setValue("Hybrid (default)");
				mPollingModeList.setSummary("Hybrid (default)");
				pollingmode = "Hybrid (default)";
			}
			// With a stored key this replaces whatever the block above set.
			if (pollingKey != null && pollingKey.equals("") != true) {
				Settings.Secure.putString(getActivity().getContentResolver(),
						"polling_modes", pollingKey);
				mPollingModeList.setValue(pollingKey);
				mPollingModeList.setSummary(pollingKey);
				pollingmode = pollingKey;

			} else {
				Settings.Secure.putString(getActivity().getContentResolver(),
						"polling_modes", "Hybrid (default)");
				mPollingModeList.setValue("Hybrid (default)");
				mPollingModeList.setSummary("Hybrid (default)");
				pollingmode = "Hybrid (default)";

			}

		}
	}

	/**
	 * Same two-step loading as the polling list, with "106 Kbps" as default, plus a toast about
	 * the config file when confpollingmode is 3.
	 */
	private void updateCurrentBaudRateSummary() {

		if (confpollingmode == 3) {
			mBaudRateList.setEnabled(false);
			Toast.makeText(
					getActivity(),
					"libnfc-enterprise.conf not present. Perform NFC off/on to create it",
					Toast.LENGTH_LONG).show();

		}

		String Key = Settings.Secure.getString(getActivity()
				.getContentResolver(), "baudrate_a");
		if (mBaudRateList != null) {
			String value = mBaudRateList.getValue();
			if (value == null || value.isEmpty()) {
				Settings.Secure.putString(getActivity().getContentResolver(),
						"baudrate_a", "106 Kbps");
				mBaudRateList.setValue("106 Kbps");
				mBaudRateList.setSummary("106 Kbps");
				baudRateA1 = "106 Kbps";

			}
			if (Key != null && Key.equals("") != true) {
				Settings.Secure.putString(getActivity().getContentResolver(),
						"baudrate_a", Key);
				mBaudRateList.setValue(Key);
				mBaudRateList.setSummary(Key);
				baudRateA1 = Key;

			} else {
				Settings.Secure.putString(getActivity().getContentResolver(),
						"baudrate_a", "106 Kbps");
				mBaudRateList.setValue("106 Kbps");
				mBaudRateList.setSummary("106 Kbps");
				baudRateA1 = "106 Kbps";

			}
		}
	}

	/****************************************************************************************************/
	/** manage preferences **/
	/****************************************************************************************************/
	@Override
	public boolean onPreferenceChange(Preference preference, Object objValue) {
		// Handles every checkbox and list change. Each branch either refuses the change or starts
		// one AsyncTask that applies it, and the method always returns false, so the framework
		// never stores objValue; the tasks set the widgets and keys themselves.
		final String key = preference.getKey();
		// Both accumulators start from zero on every change; baudRate keeps 0 unless the baud-rate
		// task matches one of its four strings.
		flags = 0;
		baudRate = 0;

		// This first mask counts a missing or empty type key as on and a present one only when it
		// is exactly "true". Example: A "true", B "false", F missing, V "false" gives 1 + 4 = 5.
		// The All and single-type tasks compute flags again before storing it.
		String typea2 = Settings.Secure.getString(getActivity()
				.getContentResolver(), "type_a_key");
		if (typea2 == null || typea2.equals("") == true) {
			flags = flags + 1;
		} else {
			if (typea2.equals("true") == true) {
				flags = flags + 1;
			}
		}
		String typeb2 = Settings.Secure.getString(getActivity()
				.getContentResolver(), "type_b_key");
		if (typeb2 == null || typeb2.equals("") == true) {
			flags = flags + 2;
		} else {
			if (typeb2.equals("true") == true) {
				flags = flags + 2;
			}
		}
		String typef2 = Settings.Secure.getString(getActivity()
				.getContentResolver(), "type_f_key");
		if (typef2 == null || typef2.equals("") == true) {
			flags = flags + 4;
		} else {
			if (typef2.equals("true") == true) {
				flags = flags + 4;
			}
		}

		String typev2 = Settings.Secure.getString(getActivity()
				.getContentResolver(), "type_v_key");
		if (typev2 == null || typev2.equals("") == true) {
			flags = flags + 8;
		} else {
			if (typev2.equals("true") == true) {
				flags = flags + 8;
			}
		}

		// P2P, card emulation and lock share one pattern: onPreExecute flips the checkbox and key
		// from their current state, doInBackground copies the new state into the NfcEnterprise
		// object, stores it and restarts NFC, and onPostExecute clears the guard and dismisses the
		// dialog.
		if ("p2p_key".equals(key)) {

			// A change arriving while another task runs is dropped, and the false return leaves
			// the box as it was.
			if (flag_showing_dialog == 0) {
				flag_showing_dialog = 1;

				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

					@Override
					protected void onPreExecute() {
						// The framework has not toggled the box, because the listener returns
						// false, so isChecked still holds the old state and the new one is its
						// opposite.
						if (mP2p.isChecked()) {
							mP2p.setChecked(false);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"p2p_key", "false");
						} else {
							mP2p.setChecked(true);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"p2p_key", "true");
						}
						// A fresh dialog replaces the shared one, so onPause and onStop dismiss
						// this task's dialog.
						dialog = new ProgressDialog(getActivity());

						dialog.setTitle("Please wait...");
						dialog.setMessage("Applying settings");
						dialog.setCancelable(false);
						dialog.setIndeterminate(true);
						dialog.show();
					}

					@Override
					protected Void doInBackground(Void... params) {

						try {
							NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
									.getNfcEnterpriseSettings();
							// Read after onPreExecute, which AsyncTask always runs first on the UI
							// thread, so this is the flipped state.
							mNfcEnterprise.p2P = mP2p.isChecked();

							try {

								mEnterpriseNfcAdapter
										.setNfcEnterpriseSettings(getActivity(),
												mNfcEnterprise);
								Log.i("eNfc",
										"7. Setting baudrate - onPreferenceClick: mNfcEnterprise.baudrate"
												+ mNfcEnterprise.baudRate);
							} catch (EnterpriseNfcAdapter.EnterpriseInvalidParameterException e) {
								// An invalid-parameter failure is shown as a toast through the UI
								// thread, since this code runs in the background; NFC is still
								// restarted afterwards.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getActivity(), e.getMessage(),
												Toast.LENGTH_LONG).show();
									}
								});
							}
							// Off, 2 s, on, then 3 s, so the adapter has been restarted with the
							// stored settings before the dialog closes.
							mNfcAdapter.disable();
							try {
								Thread.sleep(2000);
							} catch (Exception e) {

							}
							mNfcAdapter.enable();

							// If this sleep is interrupted, the outer catch takes over and only
							// the wait is cut short.
							Thread.sleep(3000);

						} catch (Exception e) {

						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {

						try {
							// Runs on the UI thread and keeps the dialog one more second before
							// the guard is cleared.
							Thread.sleep(1000);
						} catch (Exception e) {

						}
						flag_showing_dialog = 0;
						if (dialog.isShowing())
							dialog.dismiss();
					}

				};
				task.execute();

			}
		} else if ("ce_key".equals(key)) {

			if (flag_showing_dialog == 0) {
				flag_showing_dialog = 1;

				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

					@Override
					protected void onPreExecute() {

						if (mce.isChecked()) {
							mce.setChecked(false);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"ce_key", "false");
						} else {

							mce.setChecked(true);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"ce_key", "true");
						}
						dialog = new ProgressDialog(getActivity());

						dialog.setTitle("Please wait...");
						dialog.setMessage("Applying settings");
						dialog.setCancelable(false);
						dialog.setIndeterminate(true);
						dialog.show();
					}

					@Override
					protected Void doInBackground(Void... params) {

						try {
							NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
									.getNfcEnterpriseSettings();
							// Same as the P2P task, storing the card-emulation state as enableCE.
							mNfcEnterprise.enableCE = mce.isChecked();

							try {

								mEnterpriseNfcAdapter
										.setNfcEnterpriseSettings(getActivity(),
												mNfcEnterprise);

								Log.i("eNfc",
										"8. Setting baudrate - onPreferenceClick: mNfcEnterprise.baudrate"
												+ mNfcEnterprise.baudRate);
							} catch (EnterpriseNfcAdapter.EnterpriseInvalidParameterException e) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getActivity(), e.getMessage(),
												Toast.LENGTH_LONG).show();
									}
								});
							}
							mNfcAdapter.disable();
							try {
								Thread.sleep(2000);
							} catch (Exception e) {

							}
							mNfcAdapter.enable();
							Thread.sleep(3000);

						} catch (Exception e) {

						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {

						try {
							Thread.sleep(1000);
						} catch (Exception e) {

						}
						flag_showing_dialog = 0;
						if (dialog.isShowing())
							dialog.dismiss();
					}

				};
				task.execute();

			}
		} else if ("enable_nfc_on_lock".equals(key)) {

			if (flag_showing_dialog == 0) {
				flag_showing_dialog = 1;

				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

					@Override
					protected void onPreExecute() {
						if (mNfcLock.isChecked()){
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"enable_nfc_on_lock", "false");
							// Unlike the P2P task, the nfcLock field is also set to the new state.
							nfcLock = false;
							mNfcLock.setChecked(false);
						}
						else {
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"enable_nfc_on_lock", "true");
							nfcLock = true;
							mNfcLock.setChecked(true);
						}
						dialog = new ProgressDialog(getActivity());

						dialog.setTitle("Please wait...");
						dialog.setMessage("Applying settings");
						dialog.setCancelable(false);
						dialog.setIndeterminate(true);
						dialog.show();
					}

					@Override
					protected Void doInBackground(Void... params) {

						try {
							NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
									.getNfcEnterpriseSettings();
							// Stored as enableNfcLock, then NFC is restarted as in the other
							// tasks.
							mNfcEnterprise.enableNfcLock = mNfcLock.isChecked();

							try {

								mEnterpriseNfcAdapter
										.setNfcEnterpriseSettings(getActivity(),
												mNfcEnterprise);

								Log.i("eNfc",
										"9. Setting baudrate - onPreferenceClick: mNfcEnterprise.baudrate"
												+ mNfcEnterprise.baudRate);
							} catch (EnterpriseNfcAdapter.EnterpriseInvalidParameterException e) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getActivity(), e.getMessage(),
												Toast.LENGTH_LONG).show();
									}
								});
							}
							mNfcAdapter.disable();
							try {
								Thread.sleep(2000);
							} catch (Exception e) {

							}
							mNfcAdapter.enable();
							Thread.sleep(3000);

						} catch (Exception e) {

						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {

						try {
							Thread.sleep(1000);
						} catch (Exception e) {

						}
						flag_showing_dialog = 0;
						if (dialog.isShowing())
							dialog.dismiss();

					}
				};
				task.execute();

			}
		} else if ("ndef_support_key".equals(key)) {

			// pollingMode is read from the adapter again before each hardware setting, so
			// confpollingmode follows the stored settings rather than the value seen in onCreate.
			NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
					.getNfcEnterpriseSettings();

			confpollingmode = mNfcEnterprise.pollingMode;
			Log.i("eNfc",
					"NDEF_SUPPORT_KEY - onPreferenceClick: mNfcEnterprise.pollingMode"
							+ mNfcEnterprise.pollingMode);
			Log.i("eNfc",
					"NDEF_SUPPORT_KEY - onPreferenceClick: mNfcEnterprise.baudrate"
							+ mNfcEnterprise.baudRate);

			// With 3 only the toasts appear; no task starts and, with the false return, the box
			// stays unchanged.
			if (confpollingmode == 3) {
				Toast.makeText(
						getActivity(),
						"Unable to update hardware settings. libnfc-enterprise.conf not present. Perform NFC off/on to create it.",
						Toast.LENGTH_LONG).show();

				Toast.makeText(
						getActivity(),
						"Unable to update hardware settings. libnfc-enterprise.conf not present. Perform NFC off/on to create it.",
						Toast.LENGTH_LONG).show();

			} else {

				if (flag_showing_dialog == 0) {
					flag_showing_dialog = 1;

					AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

						@Override
						protected void onPreExecute() {
							// Flips the box, key and ndefsupport together; doInBackground reads
							// ndefsupport after this has run.
							if (mndefsupport.isChecked())
							{
								mndefsupport.setChecked(false);
								Settings.Secure.putString(getActivity()
										.getContentResolver(),
										"ndef_support_key", "false");
								ndefsupport = false;
							}
							else{
								Settings.Secure.putString(getActivity()
										.getContentResolver(),
										"ndef_support_key", "true");
								ndefsupport = true;
								mndefsupport.setChecked(true);
							}
							dialog = new ProgressDialog(getActivity());

							dialog.setTitle("Please wait...");
							dialog.setMessage("Applying settings");
							dialog.setCancelable(false);
							dialog.setIndeterminate(true);
							dialog.show();
						}

						@Override
						protected Void doInBackground(Void... params) {

							try {
								NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
										.getNfcEnterpriseSettings();
								// A checked NDEF box is stored as skipNdef true and an unchecked
								// one as false.
								if(ndefsupport){
									mNfcEnterprise.skipNdef = true;
								}else{
									mNfcEnterprise.skipNdef = false;
								}

								try {

									mEnterpriseNfcAdapter
											.setNfcEnterpriseSettings(
													getActivity(),
													mNfcEnterprise);

									Log.i("eNfc",
											"10. Setting baudrate - onPreferenceClick: mNfcEnterprise.baudrate"
													+ mNfcEnterprise.baudRate);
								} catch (EnterpriseNfcAdapter.EnterpriseInvalidParameterException e) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getActivity(),
													e.getMessage(), Toast.LENGTH_LONG)
													.show();
										}
									});
								}
								mNfcAdapter.disable();
								try {
									Thread.sleep(2000);
								} catch (Exception e) {

								}
								mNfcAdapter.enable();
								Thread.sleep(3000);
							} catch (Exception e) {

							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {

							try {
								Thread.sleep(1000);
							} catch (Exception e) {

							}
							flag_showing_dialog = 0;
							if (dialog.isShowing())
								dialog.dismiss();
						}

					};

					task.execute();

				}
			}
		} else if ("cpu_speed".equals(key)) {

			// Same refusal on pollingMode 3 as the NDEF branch, with a toast that also names wrong
			// values.
			NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
					.getNfcEnterpriseSettings();

			confpollingmode = mNfcEnterprise.pollingMode;
			Log.i("eNfc",
					"CPU_BOOST_KEY - onPreferenceClick: mNfcEnterprise.pollingMode"
							+ mNfcEnterprise.pollingMode);
			Log.i("eNfc",
					"CPU_BOOST_KEY - onPreferenceClick: mNfcEnterprise.baudrate"
							+ mNfcEnterprise.baudRate);

			if (confpollingmode == 3) {
				Toast.makeText(
						getActivity(),
						"Unable to update hardware settings. Either libnfc-enterprise.conf not present or having wrong values. Perform NFC off/on to create it.",
						Toast.LENGTH_LONG).show();

				Toast.makeText(
						getActivity(),
						"Unable to update hardware settings. Either libnfc-enterprise.conf not present or having wrong values. Perform NFC off/on to create it.",
						Toast.LENGTH_LONG).show();

			} else {

				if (flag_showing_dialog == 0) {
					flag_showing_dialog = 1;

					AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

						@Override
						protected void onPreExecute() {
							// Flips the box, key and cpuBoost together; doInBackground stores
							// cpuBoost as enableCPUBoost.
							if (mCpuBoost.isChecked()) {
								mCpuBoost.setChecked(false);
								Settings.Secure.putString(getActivity()
												.getContentResolver(),
										"cpu_speed", "false");
								cpuBoost = false;
							}
							else {
								Settings.Secure.putString(getActivity()
												.getContentResolver(),
										"cpu_speed", "true");
								cpuBoost = true;
								mCpuBoost.setChecked(true);
							}
							dialog = new ProgressDialog(getActivity());

							dialog.setTitle("Please wait...");
							dialog.setMessage("Applying settings");
							dialog.setCancelable(false);
							dialog.setIndeterminate(true);
							dialog.show();
						}

						@Override
						protected Void doInBackground(Void... params) {

							try {
								NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
										.getNfcEnterpriseSettings();
								if (cpuBoost){
									mNfcEnterprise.enableCPUBoost = true;
								} else {
									mNfcEnterprise.enableCPUBoost = false;
								}
								try {

									mEnterpriseNfcAdapter
											.setNfcEnterpriseSettings(
													getActivity(), mNfcEnterprise);

									Log.i("eNfc",
											"11 Setting baudrate - onPreferenceClick: mNfcEnterprise.baudrate"
													+ mNfcEnterprise.baudRate);
								} catch (EnterpriseNfcAdapter.EnterpriseInvalidParameterException e) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getActivity(),
													e.getMessage(), Toast.LENGTH_LONG)
													.show();
										}
									});
								}
								mNfcAdapter.disable();
								try {
									Thread.sleep(2000);
								} catch (Exception e) {

								}
								mNfcAdapter.enable();
								Thread.sleep(3000);
							} catch (Exception e) {

							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {

							try {
								Thread.sleep(1000);
							} catch (Exception e) {

							}
							flag_showing_dialog = 0;
							if (dialog.isShowing())
								dialog.dismiss();
						}

					};

					task.execute();

				}
			}
		} else if ("card_Detection".equals(key)) {

			// Reads pollingMode again; 3 blocks the change with toasts, anything else starts the
			// polling task.
			NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
					.getNfcEnterpriseSettings();

			confpollingmode = mNfcEnterprise.pollingMode;
			Log.i("eNfc",
					"CPU_POLLING_KEY - onPreferenceClick: mNfcEnterprise.pollingMode"
							+ mNfcEnterprise.pollingMode);
			Log.i("eNfc",
					"CPU_POLLING_KEY - onPreferenceClick: mNfcEnterprise.baudrate"
							+ mNfcEnterprise.baudRate);

			if (confpollingmode == 3) {
				Toast.makeText(
						getActivity(),
						"Unable to update hardware settings. Either libnfc-enterprise.conf not present or having wrong values. Perform NFC off/on to create it.",
						Toast.LENGTH_LONG).show();

				Toast.makeText(
						getActivity(),
						"Unable to update hardware settings. Either libnfc-enterprise.conf not present or having wrong values. Perform NFC off/on to create it.",
						Toast.LENGTH_LONG).show();

			} else {

				if (flag_showing_dialog == 0) {
					flag_showing_dialog = 1;

					AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
						// For a list, objValue is the chosen entry value; the task keeps it in
						// this field when it is built.
						String polling_modes = (String) objValue;

						@Override
						protected void onPreExecute() {
							// Key, value and summary are set here, because the false return keeps
							// the framework from setting the list value.
							Settings.Secure
									.putString(getActivity()
											.getContentResolver(),
											"polling_modes",
											polling_modes);
							mPollingModeList.setValue(polling_modes);
							mPollingModeList.setSummary(polling_modes);
							dialog = new ProgressDialog(getActivity());

							dialog.setTitle("Please wait...");
							dialog.setMessage("Applying settings");
							dialog.setCancelable(false);
							dialog.setIndeterminate(true);
							dialog.show();
						}

						@Override
						protected String doInBackground(String... params) {

							try {
								NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
										.getNfcEnterpriseSettings();

								pollingmode = polling_modes;
								// Case-insensitive mapping: "Low Power" gives 0, "Standard" 1 and
								// "Hybrid (default)" 2. Any other string keeps the pollingMode
								// returned by getNfcEnterpriseSettings, while key and summary
								// already show the new string.
								if (pollingmode.equalsIgnoreCase("Low Power")) {
									mNfcEnterprise.pollingMode = 0;
								} else if (pollingmode
										.equalsIgnoreCase("Standard")) {
									mNfcEnterprise.pollingMode = 1;
								} else if (pollingmode
										.equalsIgnoreCase("Hybrid (default)")) {
									mNfcEnterprise.pollingMode = 2;
								}

								try {

									mEnterpriseNfcAdapter
											.setNfcEnterpriseSettings(
													getActivity(), mNfcEnterprise);

									Log.i("eNfc",
											"12 Setting baudrate - onPreferenceClick: mNfcEnterprise.baudrate"
													+ mNfcEnterprise.baudRate);
								} catch (EnterpriseNfcAdapter.EnterpriseInvalidParameterException e) {
									// An invalid parameter returns its message and skips the NFC
									// restart; onPostExecute turns it into an alert.
									Log.e("eNfc",
											"onpreference change in catch : polling mode"
													+ e.getMessage());
									return e.getMessage();
								}
								mNfcAdapter.disable();
								try {
									Thread.sleep(2000);
								} catch (Exception e) {

								}
								mNfcAdapter.enable();
								Thread.sleep(3000);
							} catch (Exception e) {

							}
							return null;
						}

						@Override
						protected void onPostExecute(String result) {

							// Only messages starting with "Invalid" raise the alert, and the hint
							// added depends on the words they contain; a message naming neither
							// polling mode nor baud rate gets the title without any text.
							if ((result != null) && (result.startsWith("Invalid"))) {
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(
										getActivity());

								// Setting Dialog Title
								alertDialog.setTitle("Error!");

								// Setting Dialog Message
								if (result.contains("polling mode")) {
									alertDialog
											.setMessage(result
													+ " Possible values are 0,1 and 2");
								} else if (result.contains("baud rate")) {
									alertDialog
											.setMessage(result
													+ " Possible values are 106, 212, 424 and 848 Kbps");
								}

								alertDialog.setPositiveButton("OK", null);

								// Showing Alert Message
								alertDialog.show();
							}
							// The wait and dismiss run whether or not an alert was shown.
							try {
								Thread.sleep(1000);
							} catch (Exception e) {

							}
							flag_showing_dialog = 0;
							if (dialog.isShowing())
								dialog.dismiss();

						}

					};
					task.execute("");

				}
			}
		} else if ("baudrate".equals(key)) {

			NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
					.getNfcEnterpriseSettings();

			confpollingmode = mNfcEnterprise.pollingMode;
			Log.i("eNfc",
					"KEY_BAUD_RATE - onPreferenceClick: mNfcEnterprise.pollingMode"
							+ mNfcEnterprise.pollingMode);
			Log.i("eNfc",
					"KEY_BAUD_RATE - onPreferenceClick: mNfcEnterprise.baudrate"
							+ mNfcEnterprise.baudRate);

			if (confpollingmode == 3) {
				Toast.makeText(
						getActivity(),
						"Unable to update hardware settings. Either libnfc-enterprise.conf not present or having wrong values. Perform NFC off/on to create it.",
						Toast.LENGTH_LONG).show();

				Toast.makeText(
						getActivity(),
						"Unable to update hardware settings. Either libnfc-enterprise.conf not present or having wrong values. Perform NFC off/on to create it.",
						Toast.LENGTH_LONG).show();

			} else {

				if (flag_showing_dialog == 0) {
					flag_showing_dialog = 1;

					AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
						// The chosen baud-rate string, kept in the task when it is built.
						String baudRateA = (String) objValue;

						@Override
						protected void onPreExecute() {
							// Key, value and summary are set here, because the false return keeps
							// the framework from setting the list value.
							Settings.Secure
									.putString(getActivity()
											.getContentResolver(),
											"baudrate_a",
											baudRateA);
							mBaudRateList.setValue(baudRateA);
							mBaudRateList.setSummary(baudRateA);
							dialog = new ProgressDialog(getActivity());

							dialog.setTitle("Please wait...");
							dialog.setMessage("Applying settings");
							dialog.setCancelable(false);
							dialog.setIndeterminate(true);
							dialog.show();
						}

						@Override
						protected String doInBackground(String... params) {

							try {
								baudRateA1 = baudRateA;

								NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
										.getNfcEnterpriseSettings();
								// Example: "212 Kbps" gives baudRate 2, and "848 kbps" gives 8
								// because the match ignores case. An unmatched string leaves the 0
								// set at the top of onPreferenceChange, and that 0 is stored as
								// baudRate.
								if (baudRateA1.equalsIgnoreCase("106 Kbps")) {
									baudRate = 1;
								} else if (baudRateA1
										.equalsIgnoreCase("212 Kbps")) {
									baudRate = 2;
								} else if (baudRateA1
										.equalsIgnoreCase("424 Kbps")) {
									baudRate = 4;
								} else if (baudRateA1
										.equalsIgnoreCase("848 Kbps")) {
									baudRate = 8;
								}
								mNfcEnterprise.baudRate = baudRate;

								try {

									mEnterpriseNfcAdapter
											.setNfcEnterpriseSettings(
													getActivity(), mNfcEnterprise);

									Log.i("eNfc",
											"13 Setting baudrate - onPreferenceClick: mNfcEnterprise.baudrate"
													+ mNfcEnterprise.baudRate);
								} catch (EnterpriseNfcAdapter.EnterpriseInvalidParameterException e) {
									// An invalid parameter returns its message before the NFC
									// restart; onPostExecute shows it with the matching hint.
									return e.getMessage();
								}
								mNfcAdapter.disable();
								try {
									Thread.sleep(2000);
								} catch (Exception e) {

								}
								mNfcAdapter.enable();
								Thread.sleep(3000);
							} catch (Exception e) {

							}
							return null;
						}

						@Override
						protected void onPostExecute(String result) {

							if ((result != null) && (result.startsWith("Invalid"))) {
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(
										getActivity());

								// Setting Dialog Title
								alertDialog.setTitle("Error!");

								// Setting Dialog Message
								if (result.contains("polling mode")) {
									alertDialog
											.setMessage(result
													+ " Possible values are 0,1 and 2");
								} else if (result.contains("baud rate")) {
									alertDialog
											.setMessage(result
													+ " Possible values are 106, 212, 424 and 848 Kbps");
								}

								alertDialog.setPositiveButton("OK", null);

								// Showing Alert Message
								alertDialog.show();
							}
							try {
								Thread.sleep(1000);
							} catch (Exception e) {

							}
							flag_showing_dialog = 0;
							if (dialog.isShowing())
								dialog.dismiss();

						}

					};
					// execute with no parameters gives doInBackground an empty array, which it
					// ignores.
					task.execute();

				}
			}
		}

		// This keeps "type_all_key" in step with the four type boxes. It runs only when the task
		// below will start, and before it flips the changed box, so every check sees the state
		// before the toggle.
		if ("type_all_key".equals(key) == false && flag_showing_dialog == 0) {
			// Turning A on (still unchecked here) while B, F and V are on and All is off checks
			// All too.
			if ("type_a_key".equals(key) == true
					&& mtypeA.isChecked() == false && mtypeAll.isChecked() == false
					&& mtypeB.isChecked() == true && mtypeF.isChecked() == true
					&& mtypeV.isChecked() == true) {
				mtypeAll.setChecked(true);
				Settings.Secure.putString(getActivity().getContentResolver(),
						"type_all_key", "true");
			}
			// Turning B on while A, F and V are on and All is off checks All too.
			if ("type_b_key".equals(key) == true
					&& mtypeB.isChecked() == false && mtypeAll.isChecked() == false
					&& mtypeA.isChecked() == true && mtypeF.isChecked() == true
					&& mtypeV.isChecked() == true) {
				mtypeAll.setChecked(true);
				Settings.Secure.putString(getActivity().getContentResolver(),
						"type_all_key", "true");
			}

			// Turning F on while A, B and V are on and All is off checks All too.
			if ("type_f_key".equals(key) == true
					&& mtypeF.isChecked() == false && mtypeAll.isChecked() == false
					&& mtypeA.isChecked() == true && mtypeB.isChecked() == true
					&& mtypeV.isChecked() == true) {
				mtypeAll.setChecked(true);
				Settings.Secure.putString(getActivity().getContentResolver(),
						"type_all_key", "true");
			}

			// Turning V on while A, B and F are on and All is off checks All too.
			if ("type_v_key".equals(key) == true && mtypeV.isChecked() == false
					&& mtypeAll.isChecked() == false && mtypeA.isChecked() == true
					&& mtypeB.isChecked() == true && mtypeF.isChecked() == true) {
				mtypeAll.setChecked(true);
				Settings.Secure.putString(getActivity().getContentResolver(),
						"type_all_key", "true");
			}

			// Turning A off while A, B, F, V and All are all on clears All.
			if ("type_a_key".equals(key) == true
					&& mtypeA.isChecked() == true && mtypeAll.isChecked() == true
					&& mtypeB.isChecked() == true && mtypeF.isChecked() == true
					&& mtypeV.isChecked() == true) {
				mtypeAll.setChecked(false);
				Settings.Secure.putString(getActivity().getContentResolver(),
						"type_all_key", "false");
			}
			// Turning B off while every type and All are on clears All.
			if ("type_b_key".equals(key) == true
					&& mtypeB.isChecked() == true && mtypeAll.isChecked() == true
					&& mtypeA.isChecked() == true && mtypeF.isChecked() == true
					&& mtypeV.isChecked() == true) {
				mtypeAll.setChecked(false);
				Settings.Secure.putString(getActivity().getContentResolver(),
						"type_all_key", "false");
			}

			// Turning F off while every type and All are on clears All.
			if ("type_f_key".equals(key) == true
					&& mtypeF.isChecked() == true && mtypeAll.isChecked() == true
					&& mtypeA.isChecked() == true && mtypeB.isChecked() == true
					&& mtypeV.isChecked() == true) {
				mtypeAll.setChecked(false);
				Settings.Secure.putString(getActivity().getContentResolver(),
						"type_all_key", "false");
			}

			// Turning V off while every type and All are on clears All.
			if ("type_v_key".equals(key) == true
					&& mtypeV.isChecked() == true && mtypeAll.isChecked() == true
					&& mtypeA.isChecked() == true && mtypeB.isChecked() == true
					&& mtypeF.isChecked() == true) {
				mtypeAll.setChecked(false);
				Settings.Secure.putString(getActivity().getContentResolver(),
						"type_all_key", "false");
			}
		}

		// All can only be switched on: when it is already checked the guard is released and
		// nothing else runs, so the false return keeps it checked.
		if ("type_all_key".equals(key)) {

			if (flag_showing_dialog == 0) {
				flag_showing_dialog = 1;

				if (mtypeAll.isChecked() == false) {
					flags = 0;

					AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

						@Override
						protected void onPreExecute() {

							// Checking All checks every single type and writes all five keys as
							// "true".
							mtypeAll.setChecked(true);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"type_all_key", "true");

							mtypeA.setChecked(true);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"type_a_key", "true");

							mtypeB.setChecked(true);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"type_b_key", "true");

							mtypeF.setChecked(true);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"type_f_key", "true");

							mtypeV.setChecked(true);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"type_v_key", "true");

							dialog = new ProgressDialog(getActivity());

							dialog.setTitle("Please wait...");
							dialog.setMessage("Applying settings");
							dialog.setCancelable(false);
							dialog.setIndeterminate(true);
							dialog.show();

						}

						@Override
						protected String doInBackground(String... params) {

							try {
								flags = 0;
								// 1 + 2 + 4 + 8 = 15, which is then replaced by 31, the top of the
								// 0 to 31 range named in the alert hint.
								flags = flags + 1 + 2 + 4 + 8;
								if (flags == 15) {
									flags = 31;
								}
								NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
										.getNfcEnterpriseSettings();
								Log.i("eNfc", "cards TypeAll Flags" + flags);
								mNfcEnterprise.techFlags = flags;

								try {

									mEnterpriseNfcAdapter
											.setNfcEnterpriseSettings(
													getActivity(), mNfcEnterprise);

									Log.i("eNfc",
											"1. Setting baudrate - onPreferenceClick: mNfcEnterprise.baudrate"
													+ mNfcEnterprise.baudRate);

								} catch (EnterpriseNfcAdapter.EnterpriseInvalidParameterException e) {
									// An invalid parameter returns its message before the NFC
									// restart; onPostExecute shows it with the matching hint.
									return e.getMessage();
								}
								mNfcAdapter.disable();
								try {
									Thread.sleep(2000);
								} catch (Exception e) {

								}
								mNfcAdapter.enable();
								Thread.sleep(3000);
							} catch (Exception e) {

							}
							return null;
						}

						@Override
						protected void onPostExecute(String result) {

							if ((result != null) && (result.startsWith("Invalid"))) {
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(
										getActivity());

								// Setting Dialog Title
								alertDialog.setTitle("Error!");

								// Setting Dialog Message
								if (result.contains("polling mode")) {
									alertDialog
											.setMessage(result
													+ " Possible values are 0,1 and 2");
								} else if (result.contains("baud rate")) {
									alertDialog
											.setMessage(result
													+ " Possible values are 106, 212, 424 and 848 Kbps");
								} else if (result.contains("card technologies")) {
									alertDialog
											.setMessage(result
													+ " Values should be between 0 and 31");
								}

								alertDialog.setPositiveButton("OK", null);

								// Showing Alert Message
								alertDialog.show();
							}
							try {
								Thread.sleep(1000);
							} catch (Exception e) {

							}
							flag_showing_dialog = 0;
							// The summary and list are refreshed only while the dialog still
							// shows; after onPause or onStop dismissed it they stay as they were
							// until the next update.
							if (dialog.isShowing()) {
								updateCurrentCardsSummary();
								supportedCardsAdapter.notifyDataSetChanged();
								dialog.dismiss();

							}

						}
					};

					task.execute();

				} else {
					flag_showing_dialog = 0;
				}
			}

		}

		// Each single-type task flips its own checkbox and key in onPreExecute, then rebuilds the
		// whole mask from the four keys, so the other types keep their stored state.
		if ("type_a_key".equals(key)) {

			if (flag_showing_dialog == 0) {
				flag_showing_dialog = 1;

				AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

					@Override
					protected void onPreExecute() {
						if (mtypeA.isChecked()) {
							mtypeA.setChecked(false);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"type_a_key", "false");
						} else {
							mtypeA.setChecked(true);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"type_a_key", "true");
						}
						dialog = new ProgressDialog(getActivity());

						dialog.setTitle("Please wait...");
						dialog.setMessage("Applying settings");
						dialog.setCancelable(false);
						dialog.setIndeterminate(true);
						dialog.show();

					}

					@Override
					protected String doInBackground(String... params) {

						try {

							// Example: A true, B false, F true, V false gives 1 + 4 = 5; all four
							// true gives 15, stored as 31; all four false gives 0. These reads
							// expect every key to hold a value, as updateCurrentCardTypes writes
							// all five in onCreate.
							flags = 0;

							String typea = Settings.Secure.getString(
									getActivity().getContentResolver(),
									"type_a_key");
							if (typea.equals("true")) {
								flags = flags + 1;
							}

							String typeb = Settings.Secure.getString(
									getActivity().getContentResolver(),
									"type_b_key");
							if (typeb.equals("true")) {
								flags = flags + 2;
							}
							String typef = Settings.Secure.getString(
									getActivity().getContentResolver(),
									"type_f_key");
							if (typef.equals("true")) {
								flags = flags + 4;
							}

							String typev = Settings.Secure.getString(
									getActivity().getContentResolver(),
									"type_v_key");
							if (typev.equals("true")) {
								flags = flags + 8;
							}

							if (flags == 15) {
								flags = 31;
							}

							NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
									.getNfcEnterpriseSettings();
							// Only techFlags changes; the other fields keep what
							// getNfcEnterpriseSettings returned.
							mNfcEnterprise.techFlags = flags;

							try {

								mEnterpriseNfcAdapter.setNfcEnterpriseSettings(
										getActivity(), mNfcEnterprise);
								Log.i("eNfc",
										"2. Setting baudrate - onPreferenceClick: mNfcEnterprise.baudrate"
												+ mNfcEnterprise.baudRate);

							} catch (EnterpriseNfcAdapter.EnterpriseInvalidParameterException e) {
								// An invalid parameter returns its message before the NFC restart;
								// onPostExecute shows it with the matching hint.
								return e.getMessage();
							}
							mNfcAdapter.disable();
							try {
								Thread.sleep(2000);
							} catch (Exception e) {

							}
							mNfcAdapter.enable();
							Thread.sleep(3000);
						} catch (Exception e) {

						}
						return null;
					}

					@Override
					protected void onPostExecute(String result) {

						if ((result != null) && (result.startsWith("Invalid"))) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									getActivity());

							// Setting Dialog Title
							alertDialog.setTitle("Error!");

							// Setting Dialog Message
							if (result.contains("polling mode")) {
								alertDialog.setMessage(result
										+ " Possible values are 0,1 and 2");
							} else if (result.contains("baud rate")) {
								alertDialog
										.setMessage(result
												+ " Possible values are 106, 212, 424 and 848 Kbps");
							} else if (result.contains("card technologies")) {
								alertDialog.setMessage(result
										+ " Values should be between 0 and 31");
							}

							alertDialog.setPositiveButton("OK", null);

							// Showing Alert Message
							alertDialog.show();
						}
						try {
							Thread.sleep(1000);
						} catch (Exception e) {

						}
						flag_showing_dialog = 0;
						if (dialog.isShowing()) {
							// Rebuilds the summary from the keys the task just wrote and tells the
							// list to redraw.
							updateCurrentCardsSummary();
							supportedCardsAdapter.notifyDataSetChanged();
							dialog.dismiss();
						}

					}
				};

				task.execute();

			}

		}

		// Same steps as the type A task, flipping the B checkbox and key.
		if ("type_b_key".equals(key)) {

			if (flag_showing_dialog == 0) {
				flag_showing_dialog = 1;

				AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

					@Override
					protected void onPreExecute() {

						if (mtypeB.isChecked()) {
							mtypeB.setChecked(false);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"type_b_key", "false");
						} else {
							mtypeB.setChecked(true);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"type_b_key", "true");
						}
						dialog = new ProgressDialog(getActivity());

						dialog.setTitle("Please wait...");
						dialog.setMessage("Applying settings");
						dialog.setCancelable(false);
						dialog.setIndeterminate(true);
						dialog.show();
					}

					@Override
					protected String doInBackground(String... params) {

						try {

							flags = 0;
							String typea = Settings.Secure.getString(
									getActivity().getContentResolver(),
									"type_a_key");
							if (typea.equals("true")) {
								flags = flags + 1;
							}

							String typeb = Settings.Secure.getString(
									getActivity().getContentResolver(),
									"type_b_key");
							if (typeb.equals("true")) {
								flags = flags + 2;
							}
							String typef = Settings.Secure.getString(
									getActivity().getContentResolver(),
									"type_f_key");
							if (typef.equals("true")) {
								flags = flags + 4;
							}

							String typev = Settings.Secure.getString(
									getActivity().getContentResolver(),
									"type_v_key");
							if (typev.equals("true")) {
								flags = flags + 8;
							}

							// Only the full set of four types is widened to 31; any smaller mask
							// is stored as summed.
							if (flags == 15) {
								flags = 31;
							}

							NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
									.getNfcEnterpriseSettings();

							mNfcEnterprise.techFlags = flags;

							try {

								mEnterpriseNfcAdapter.setNfcEnterpriseSettings(
										getActivity(), mNfcEnterprise);
								Log.i("eNfc",
										"3. Setting baudrate - onPreferenceClick: mNfcEnterprise.baudrate"
												+ mNfcEnterprise.baudRate);

							} catch (EnterpriseNfcAdapter.EnterpriseInvalidParameterException e) {
								return e.getMessage();
							}
							mNfcAdapter.disable();
							try {
								Thread.sleep(2000);
							} catch (Exception e) {

							}

							mNfcAdapter.enable();
							Thread.sleep(3000);
						} catch (Exception e) {

						}
						return null;
					}

					@Override
					protected void onPostExecute(String result) {

						if ((result != null) && (result.startsWith("Invalid"))) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									getActivity());

							// Setting Dialog Title
							alertDialog.setTitle("Error!");

							// Setting Dialog Message
							if (result.contains("polling mode")) {
								alertDialog.setMessage(result
										+ " Possible values are 0,1 and 2");
							} else if (result.contains("baud rate")) {
								alertDialog
										.setMessage(result
												+ " Possible values are 106, 212, 424 and 848 Kbps");
							} else if (result.contains("card technologies")) {
								alertDialog.setMessage(result
										+ " Values should be between 0 and 31");
							}

							alertDialog.setPositiveButton("OK", null);

							// Showing Alert Message
							alertDialog.show();
						}
						try {
							Thread.sleep(1000);
						} catch (Exception e) {

						}
						flag_showing_dialog = 0;
						if (dialog.isShowing()) { 
							updateCurrentCardsSummary();
							supportedCardsAdapter.notifyDataSetChanged();
							dialog.dismiss();
						}

					}
				};
				task.execute();

			}

		}
		// Same steps as the type A task, flipping the F checkbox and key.
		if ("type_f_key".equals(key)) {

			if (flag_showing_dialog == 0) {
				flag_showing_dialog = 1;

				AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

					@Override
					protected void onPreExecute() {
						if (mtypeF.isChecked()) {
							mtypeF.setChecked(false);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"type_f_key", "false");
						} else {
							mtypeF.setChecked(true);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"type_f_key", "true");
						}
						dialog = new ProgressDialog(getActivity());

						dialog.setTitle("Please wait...");
						dialog.setMessage("Applying settings");
						dialog.setCancelable(false);
						dialog.setIndeterminate(true);
						dialog.show();
					}

					@Override
					protected String doInBackground(String... params) {

						try {

							flags = 0;
							String typea = Settings.Secure.getString(
									getActivity().getContentResolver(),
									"type_a_key");
							if (typea.equals("true")) {
								flags = flags + 1;
							}

							String typeb = Settings.Secure.getString(
									getActivity().getContentResolver(),
									"type_b_key");
							if (typeb.equals("true")) {
								flags = flags + 2;
							}
							String typef = Settings.Secure.getString(
									getActivity().getContentResolver(),
									"type_f_key");
							if (typef.equals("true")) {
								flags = flags + 4;
							}

							String typev = Settings.Secure.getString(
									getActivity().getContentResolver(),
									"type_v_key");
							if (typev.equals("true")) {
								flags = flags + 8;
							}

							// Example: A, B and F on with V off gives 1 + 2 + 4 = 7, stored as is.
							if (flags == 15) {
								flags = 31;
							}

							NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
									.getNfcEnterpriseSettings();

							mNfcEnterprise.techFlags = flags;

							try {
								mEnterpriseNfcAdapter.setNfcEnterpriseSettings(
										getActivity(), mNfcEnterprise);
								Log.i("eNfc", "4. Setting baudrate - onPreferenceClick: mNfcEnterprise.baudrate" + mNfcEnterprise.baudRate);

							} catch (EnterpriseNfcAdapter.EnterpriseInvalidParameterException e) {
								return e.getMessage();
							}
							mNfcAdapter.disable();
							try {
								Thread.sleep(2000);
							} catch (Exception e) {

							}
							mNfcAdapter.enable();
							Thread.sleep(3000);
						} catch (Exception e) {

						}
						return null;
					}

					@Override
					protected void onPostExecute(String result) {

						if ((result != null) && (result.startsWith("Invalid"))) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									getActivity());

							// Setting Dialog Title
							alertDialog.setTitle("Error!");

							// Setting Dialog Message
							if (result.contains("polling mode")) {
								alertDialog.setMessage(result + " Possible values are 0,1 and 2");
							} else if (result.contains("baud rate")) {
								alertDialog.setMessage(result + " Possible values are 106, 212, 424 and 848 Kbps");
							} else if (result.contains("card technologies")) {
								alertDialog.setMessage(result + " Values should be between 0 and 31");
							}

							alertDialog.setPositiveButton("OK", null);

							alertDialog.show(); // Showing Alert Message
						}
						try {
							Thread.sleep(1000);
						} catch (Exception e) {

						}
						flag_showing_dialog = 0;
						if (dialog.isShowing()) {
							updateCurrentCardsSummary();
							supportedCardsAdapter.notifyDataSetChanged();
							dialog.dismiss();
						}

					}
				};
				task.execute();

			}

		}

		// Same steps as the type A task, flipping the V checkbox and key.
		if ("type_v_key".equals(key)) {

			if (flag_showing_dialog == 0) {
				flag_showing_dialog = 1;

				AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

					@Override
					protected void onPreExecute() {
						if (mtypeV.isChecked()) {
							mtypeV.setChecked(false);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"type_v_key", "false");
						} else {
							mtypeV.setChecked(true);
							Settings.Secure.putString(getActivity()
									.getContentResolver(),
									"type_v_key", "true");
						}
						dialog = new ProgressDialog(getActivity());

						dialog.setTitle("Please wait...");
						dialog.setMessage("Applying settings");
						dialog.setCancelable(false);
						dialog.setIndeterminate(true);
						dialog.show();
					}

					@Override
					protected String doInBackground(String... params) {

						try {
							flags = 0;
							String typea = Settings.Secure.getString(
									getActivity().getContentResolver(),
									"type_a_key");
							if (typea.equals("true")) {
								flags = flags + 1;
							}

							String typeb = Settings.Secure.getString(
									getActivity().getContentResolver(),
									"type_b_key");
							if (typeb.equals("true")) {
								flags = flags + 2;
							}
							String typef = Settings.Secure.getString(
									getActivity().getContentResolver(),
									"type_f_key");
							if (typef.equals("true")) {
								flags = flags + 4;
							}

							String typev = Settings.Secure.getString(
									getActivity().getContentResolver(),
									"type_v_key");
							if (typev.equals("true")) {
								flags = flags + 8;
							}

							// Example: only V on gives 8; V with A gives 9; all four give 15,
							// stored as 31.
							if (flags == 15) {
								flags = 31;
							}

							NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
									.getNfcEnterpriseSettings();

							mNfcEnterprise.techFlags = flags;

							try {
								mEnterpriseNfcAdapter.setNfcEnterpriseSettings(
										getActivity(), mNfcEnterprise);
								Log.i("eNfc",
										"6. Setting baudrate - onPreferenceClick: mNfcEnterprise.baudrate"
												+ mNfcEnterprise.baudRate);

							} catch (EnterpriseNfcAdapter.EnterpriseInvalidParameterException e) {
								return e.getMessage();
							}
							mNfcAdapter.disable();
							try {
								Thread.sleep(2000);
							} catch (Exception e) {

							}
							mNfcAdapter.enable();
							Thread.sleep(3000);
						} catch (Exception e) {

						}
						return null;
					}

					@Override
					protected void onPostExecute(String result) {

						if ((result != null) && (result.startsWith("Invalid"))) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									getActivity());

							// Setting Dialog Title
							alertDialog.setTitle("Error!");

							// Setting Dialog Message
							if (result.contains("polling mode")) {
								alertDialog
										.setMessage(result
												+ " Possible values are 0,1 and 2");
							} else if (result.contains("baud rate")) {
								alertDialog
										.setMessage(result
												+ " Possible values are 106, 212, 424 and 848 Kbps");
							} else if (result.contains("card technologies")) {
								alertDialog
										.setMessage(result
												+ " Values should be between 0 and 31");
							}

							alertDialog.setPositiveButton("OK", null);

							// Showing Alert Message
							alertDialog.show();
						}
						try {
							Thread.sleep(1000);
						} catch (Exception e) {

						}
						flag_showing_dialog = 0;
						// Refreshes the summary and list only if the dialog was not already
						// dismissed by onPause or onStop.
						if (dialog.isShowing()) {
							updateCurrentCardsSummary();
							supportedCardsAdapter.notifyDataSetChanged();
							dialog.dismiss();
						}

					}
				};
				task.execute();

			}

		}

		// The false return means the framework never stores the new value itself.
		return false;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// Returning false lets the framework go on with its own click handling, so a
		// PreferenceScreen still opens its nested screen.
		String key = preference.getKey();
		if ("reader_mode".equals(key)) {
			// Clicking reader mode reads pollingMode again and reloads the NDEF, polling,
			// baud-rate, card-type and CPU controls from their keys before the nested screen shows
			// them.
			NfcEnterprise mNfcEnterprise = mEnterpriseNfcAdapter
					.getNfcEnterpriseSettings();

			confpollingmode = mNfcEnterprise.pollingMode;
			Log.i("eNfc", "onPreferenceClick: mNfcEnterprise.pollingMode"
					+ mNfcEnterprise.pollingMode);
			Log.i("eNfc", "onPreferenceClick: mNfcEnterprise.baudrate"
					+ mNfcEnterprise.baudRate);
			updateCurrentNdefSupport();
			updateCurrentPollongModesSummary();
			updateCurrentBaudRateSummary();
			updateCurrentCardTypes();
			updateCurrentCpuBoost();

			// The update methods only disable on 3; this block also enables the four controls
			// again for any other mode, undoing an earlier disable.
			if (confpollingmode == 3) {
				mndefsupport.setEnabled(false);
				mPollingModeList.setEnabled(false);
				mBaudRateList.setEnabled(false);
				mCpuBoost.setEnabled(false);
				Toast.makeText(
						getActivity(),
						"libnfc-enterprise.conf not present. Perform NFC off/on to create it",
						Toast.LENGTH_LONG).show();

			} else {
				mndefsupport.setEnabled(true);
				mPollingModeList.setEnabled(true);
				mCpuBoost.setEnabled(true);
				mBaudRateList.setEnabled(true);
			}

		} else if ("config_file_display".equals(key)) {
			// Uses the activity context saved in onCreate.
			startActivity(new Intent(mContext, ConfigFileShow.class));
		}

		return false;
	}
}
