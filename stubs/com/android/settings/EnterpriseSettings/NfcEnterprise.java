/*
 * Stand-in for the device's own NfcEnterprise (its system API to the NFC chip, which no registry
 * serves): the enterprise NFC settings that EnterpriseNfcAdapter reads and writes.
 */
package com.android.settings.EnterpriseSettings;

public class NfcEnterprise {

	/** 0 low power, 1 standard, 2 hybrid; 3 when the store can't be read. */
	public int pollingMode;
	/** 1, 2, 4 or 8 for 106, 212, 424 or 848 Kbps. */
	public int baudRate;
	/** Card technologies: A=1, B=2, F=4, V=8; 31 for all. */
	public int techFlags;

	public boolean p2P;
	public boolean enableCE;
	public boolean skipNdef;
	public boolean enableNfcLock;
	public boolean enableCPUBoost;
}
