/*
 * Checks for an NFC adapter before showing settings. Without one, it logs the problem, shows a
 * short toast and finishes. Otherwise it places a PrefsFragment built with newInstance(1) over the
 * whole content area. The action-bar home button also finishes the activity.
 */
package com.enterprise.nfc;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

public class MainActivity extends Activity {

	FragmentManager mFragmentManager;
	private NfcAdapter mNfcAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

		if (mNfcAdapter == null) {

			Log.e("eNfc", "Device does not support NFC");
			Toast.makeText(getApplicationContext(), "Device does not support NFC", Toast.LENGTH_SHORT).show();
			finish();

		}else {
			//Display the App Settings Fragment
			
			mFragmentManager = getFragmentManager();
			FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
			PrefsFragment mFrag = PrefsFragment.newInstance(1);
			// replace removes any fragment already in the content area, so a recreated activity
			// does not end up with two stacked settings fragments.
			mFragmentTransaction.replace(android.R.id.content, mFrag);
			mFragmentTransaction.commit();
		}

	}

	public boolean onOptionsItemSelected(MenuItem item) {

		if(item.getItemId() == android.R.id.home)
			finish();

		return super.onOptionsItemSelected(item);

	}


	@Override
	public void onResume()
	{
		Log.i("eNfc", " OnResume called... ");
		super.onResume();

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

}
