/*
 * Stand-in for the device's own EnterpriseNfcAdapter (its system API to the NFC chip, which no
 * registry serves). It checks and keeps the enterprise settings in libnfc-enterprise.conf in the
 * app's files directory, so that every new adapter reads what the last one wrote, and reports the
 * versions of a stand-in chip.
 */
package com.android.settings.EnterpriseSettings;

import android.content.Context;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Properties;

public class EnterpriseNfcAdapter {

	private static final byte[] FW_VERSION = { 0x10, 0x2A };
	private static final byte[] NFC_LIB_VERSION = { 0x00, 0x03, 0x01, 0x07 };

	private final File store;

	public static class EnterpriseInvalidParameterException extends Exception {
		public EnterpriseInvalidParameterException(String message) {
			super(message);
		}
	}

	/** The versions that the chip reports. */
	public static class FwAndNfcLibVersion {
		public byte[] getFwVersion() {
			return FW_VERSION.clone();
		}

		public byte[] getNfcLibVersion() {
			return NFC_LIB_VERSION.clone();
		}
	}

	public EnterpriseNfcAdapter(Context context) {
		store = new File(context.getFilesDir(), "libnfc-enterprise.conf");
	}

	/**
	 * A new copy of the stored settings: the defaults when nothing is stored, and pollingMode 3
	 * when the store can't be read or holds values out of range.
	 */
	public NfcEnterprise getNfcEnterpriseSettings() {
		NfcEnterprise settings = defaults();
		if (!store.exists())
			return settings;
		try (Reader reader = new FileReader(store)) {
			Properties values = new Properties();
			values.load(reader);
			settings.pollingMode = Integer.parseInt(values.getProperty("pollingMode"));
			settings.baudRate = Integer.parseInt(values.getProperty("baudRate"));
			settings.techFlags = Integer.parseInt(values.getProperty("techFlags"));
			settings.p2P = Boolean.parseBoolean(values.getProperty("p2P"));
			settings.enableCE = Boolean.parseBoolean(values.getProperty("enableCE"));
			settings.skipNdef = Boolean.parseBoolean(values.getProperty("skipNdef"));
			settings.enableNfcLock = Boolean.parseBoolean(values.getProperty("enableNfcLock"));
			settings.enableCPUBoost = Boolean.parseBoolean(values.getProperty("enableCPUBoost"));
			if (invalidParameter(settings) == null)
				return settings;
		} catch (IOException | RuntimeException e) {
			// falls through to the unreadable state
		}
		NfcEnterprise unreadable = defaults();
		unreadable.pollingMode = 3;
		return unreadable;
	}

	public void setNfcEnterpriseSettings(Context context, NfcEnterprise settings)
			throws EnterpriseInvalidParameterException {
		String invalid = invalidParameter(settings);
		if (invalid != null)
			throw new EnterpriseInvalidParameterException(invalid);
		write(settings);
	}

	public void resetEnterpriseSettings(Context context) {
		write(defaults());
	}

	public FwAndNfcLibVersion getFwAndNfcLibVersion() throws IOException {
		return new FwAndNfcLibVersion();
	}

	private static NfcEnterprise defaults() {
		NfcEnterprise settings = new NfcEnterprise();
		settings.pollingMode = 2;
		settings.baudRate = 1;
		settings.techFlags = 31;
		settings.p2P = true;
		settings.enableCE = true;
		return settings;
	}

	/** The refusal for the first value out of range, or null when all are in range. */
	private static String invalidParameter(NfcEnterprise settings) {
		if (settings.pollingMode < 0 || settings.pollingMode > 2)
			return "Invalid polling mode " + settings.pollingMode + ".";
		int baud = settings.baudRate;
		if (baud != 1 && baud != 2 && baud != 4 && baud != 8)
			return "Invalid baud rate " + baud + ".";
		if (settings.techFlags < 0 || settings.techFlags > 31)
			return "Invalid card technologies " + settings.techFlags + ".";
		return null;
	}

	private void write(NfcEnterprise settings) {
		Properties values = new Properties();
		values.setProperty("pollingMode", String.valueOf(settings.pollingMode));
		values.setProperty("baudRate", String.valueOf(settings.baudRate));
		values.setProperty("techFlags", String.valueOf(settings.techFlags));
		values.setProperty("p2P", String.valueOf(settings.p2P));
		values.setProperty("enableCE", String.valueOf(settings.enableCE));
		values.setProperty("skipNdef", String.valueOf(settings.skipNdef));
		values.setProperty("enableNfcLock", String.valueOf(settings.enableNfcLock));
		values.setProperty("enableCPUBoost", String.valueOf(settings.enableCPUBoost));
		try (Writer writer = new FileWriter(store)) {
			values.store(writer, "enterprise NFC settings");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
