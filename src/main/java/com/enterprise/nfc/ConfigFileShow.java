/*
 * Shows the NFC stack configuration file from /etc along with version details for the NFC chip.
 * onCreate reads the file through parseConfigFile, which also stores any version text in
 * configVersion, so the title can only be set from that field after the call. onPrepareOptionsMenu
 * asks EnterpriseNfcAdapter for versions and writes them into two menu titles. onKeyDown counts
 * volume-up events in count and onKeyUp resets it; enough repeats, or a long press with count
 * above 2, opens ConfigFileContentDisplay.
 */
package com.enterprise.nfc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.settings.EnterpriseSettings.EnterpriseNfcAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ConfigFileShow extends Activity{
	private String configVersion;
	private EnterpriseNfcAdapter mEnterpriseNfcAdapter;
	public final byte VOLUME_UP_ONE_SEC_DELAY = 15;
	int count =0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		TextView mVersionTitle = (TextView) findViewById(R.id.configTextViewTitle);
		TextView mShowConfigText = (TextView) findViewById(R.id.configTextView);

		String mAndroidVersion = getAndroidVersion(Build.VERSION.SDK_INT);

		mVersionTitle.setTypeface(null, Typeface.BOLD_ITALIC); // set to bold italic
		mVersionTitle.setText(mVersionTitle.getText().toString() + " " +mAndroidVersion );

		// Reads /etc/libnfc-nxp.conf; the result is null when the file is absent or cannot be
		// opened, and then the layout's own text stays.
		String mData = parseConfigFile("/etc/"); 

		if(mData != null)
			mShowConfigText.setText(mData);
		
		// Replaces the Android-version title set above with the version read from the config file,
		// when the file gives one.
		if (configVersion != null)
			mVersionTitle.setText(configVersion);

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_config, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home)
			finish();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {

		mEnterpriseNfcAdapter = new EnterpriseNfcAdapter(getApplicationContext());

		byte[] fwVersion = null;
		byte[] mwVersion = null;

		MenuItem item_fw_version = menu.findItem(R.id.fw_version);
		MenuItem item_mw_version = menu.findItem(R.id.libnfc_version);

		// An IOException leaves both arrays null, so both menu items keep their current titles.
		try {

			fwVersion = mEnterpriseNfcAdapter.getFwAndNfcLibVersion().getFwVersion();
			mwVersion = mEnterpriseNfcAdapter.getFwAndNfcLibVersion().getNfcLibVersion();

		} catch (IOException e) {

		}

		// The first two bytes are each written in hex without padding, so bytes 8 and 1 give
		// "FW:81"; the array must hold at least two entries.
		if(fwVersion != null)
			item_fw_version.setTitle("PN547 FW Version - FW:" + Test.decimal2hex(fwVersion[0]) +  Test.decimal2hex(fwVersion[1]));

		// Bytes 1 to 3 are printed in decimal, so {0, 3, 2, 1} gives "AR3.2.1"; byte 0 is not
		// shown.
		if(mwVersion != null)
			item_mw_version.setTitle("NFC Library Version - AR" + mwVersion[1] + "." + mwVersion[2] + "." + mwVersion[3]);


		return super.onPrepareOptionsMenu(menu);	

	}

	

	private String parseConfigFile(String filePath) {

		String mConfigFileContent = null;
		File mConfigFile = new File (new File(filePath), "libnfc-nxp.conf");

		if (mConfigFile.exists()) {
			StringBuilder text = null;

			// If the reader cannot be created, text is still null and the method returns null; a
			// later read error returns the lines gathered so far.
			try {
				BufferedReader br = new BufferedReader(new FileReader(mConfigFile));
				String line;
				text = new StringBuilder();
				
				// The result starts with a newline, so a file with no kept lines gives "\n".
				text.append('\n');

				while ((line = br.readLine()) != null) {
					
					// Checked before the markers, so a marker line containing "Version" is taken
					// as a Version line.
					if (line.contains("Version")) {
						// Splits on runs of '#', so "x##1.2#y" gives "1.2"; the last Version line
						// with a '#' wins.
						String[] s = line.split("[#]+"); 
						if (s.length > 1)
							configVersion = s[1];
						continue;
					}
					
					
					// Lines before the start marker are kept; only the marker line is dropped, and
					// the end marker stops reading without being included.
					if(line.contains("NFC EnterpriseSettings start"))
						continue;
					if(line.contains("NFC EnterpriseSettings end"))
						break;
						

					text.append(line);
					text.append('\n');
				}

				br.close();
				
				System.out.println("Text from libnfc----");

			} catch (IOException e) {
				Log.e("NFCEnterprice", e.getMessage());
			}

			if (text != null)
				mConfigFileContent = text.toString();
		}

		return mConfigFileContent;

	}

	private String getAndroidVersion(int mSDKVersion) {

		// Levels 21 and 22 map to "L", 19 and 20 to "K", and any other level to "Unknown".
		return (mSDKVersion == 22 || mSDKVersion == 21) ? 
				"L" 
				: (mSDKVersion == 20 || mSDKVersion == 19) ? "K" 
				: "Unknown";
	}
	
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean handled = false;
		// A long press opens the content view only after more than two volume-up down events in
		// the current hold.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && count > 2) 
		{
			Log.i("Orlan", "Volume up long press");
			startActivity(new Intent(getApplicationContext(), ConfigFileContentDisplay.class));
			handled = false;
		} else {
			handled = super.onKeyLongPress(keyCode, event);
		}
		return handled;
	}
	
	

	void displayConfig()
	{
	
		startActivity(new Intent(getApplicationContext(), ConfigFileContentDisplay.class));
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{

		boolean handled = false;

		// Key repeats during a hold also arrive here. Because the check is for equality, the
		// screen opens once at 90 events and not again until onKeyUp resets count.
		if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
		{   
			Log.i("Orlan", "Volume down, count: " + count);
			count++;
			if (count == 30 * 3)
			{
				displayConfig();
			}
			handled = true;
		}
		else 
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}



	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) 
		{
			Log.i("Orlan", "Volume up, count: " + count);
			// Resetting on release means the 90-event count must be reached in one continuous
			// hold.
			count = 0;
			handled = true;
		} 
		else 
		{
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

}
