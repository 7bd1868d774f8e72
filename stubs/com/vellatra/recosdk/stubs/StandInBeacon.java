package com.vellatra.recosdk.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * Stand-in for a beacon's radio, which is a device and is not rebuilt here. It builds the
 * advertisement record that an iBeacon sends (the 0xFF manufacturer field with uuid, major, minor
 * and tx power) and, for a RECO beacon, the 0x07 field holding the RECO service UUID in reverse
 * byte order. advertise hands the record with an RSSI to every LeScanCallback that is registered
 * on Robolectric's Bluetooth adapter, as the radio would while a scan runs.
 */
public final class StandInBeacon {

	private static final String RECO_SERVICE_UUID = "28F67260100048B3ADE76CDA36C999D5";

	private final String uuid;

	private final int major, minor, txPower;

	private final boolean reco;

	public StandInBeacon(String uuid, int major, int minor, int txPower, boolean reco) {
		this.uuid = uuid.replaceAll("-", "");
		this.major = major;
		this.minor = minor;
		this.txPower = txPower;
		this.reco = reco;
	}

	/**
	 * The 62 bytes of advertisement and scan response: flags, manufacturer field, the RECO
	 * service UUID field when asked, then zeros.
	 */
	public byte[] record() {
		byte[] record = new byte[62];
		byte[] head = { 0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15 };
		System.arraycopy(head, 0, record, 0, head.length);
		putHex(record, 9, uuid, false);
		record[25] = (byte) (major >> 8);
		record[26] = (byte) major;
		record[27] = (byte) (minor >> 8);
		record[28] = (byte) minor;
		record[29] = (byte) txPower;
		if (reco) {
			record[30] = 0x11;
			record[31] = 0x07;
			putHex(record, 32, RECO_SERVICE_UUID, true);
		}
		return record;
	}

	public void advertise(BluetoothAdapter adapter, int rssi) {
		BluetoothDevice device = adapter.getRemoteDevice(String.format("00:00:%02X:%02X:%02X:%02X", (major >> 8) & 0xFF, major & 0xFF, (minor >> 8) & 0xFF, minor & 0xFF));
		for (LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(device, rssi, record());
		}
	}

	private static void putHex(byte[] record, int offset, String hex, boolean reversed) {
		for (int i = 0; i < 16; i++) {
			record[offset + (reversed ? 15 - i : i)] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
	}
}
