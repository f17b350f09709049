package com.enterprise.nfc;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Shows the whole NFC config file, every line as it stands; with no file the body stays empty.
 */
public class ConfigFileContentDisplay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_layout);

		TextView mShowConfigText = (TextView) findViewById(R.id.configTextView);
		File mConfigFile = new File(new File("/etc/"), "libnfc-nxp.conf");

		if (mConfigFile.exists()) {
			try {
				mShowConfigText.setText(new String(Files.readAllBytes(mConfigFile.toPath())));
			} catch (IOException e) {
				Log.e("NFCEnterprice", e.getMessage());
			}
		}
	}
}
