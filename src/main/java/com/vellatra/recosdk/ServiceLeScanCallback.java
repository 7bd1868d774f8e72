/*
 * Receives each LE advertisement during a scan, parses it into a RECOBeacon and stores it in the
 * service's beaconCache under a key built from UUID, major and minor. When regions are ranged, the
 * beacon is also added to the buffer of each ranged region it matches.
 */
package com.vellatra.recosdk;

import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class ServiceLeScanCallback implements LeScanCallback {

	private RECOBeaconService service;

	ServiceLeScanCallback(RECOBeaconService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

		// Non-negative readings are clamped to 0, so every stored RSSI is zero or below.
		if (rssi >= 0) {
			rssi = 0;
		}

		RECOBeacon beacon = RECOUtils.parseBeacon(scanRecord, this.service.scanFilterEnabled);

		if (beacon == null)
			return;

		String beaconKey = beacon.getProximityUuid() + "-" + beacon.getMajor() + "-" + beacon.getMinor();

		// Use the cached beacon for this key, if any.
		if (service.beaconCache.containsKey(beaconKey)) {
			// Reusing the cached instance means repeated sightings in one window update a single
			// object instead of replacing it.
			beacon = service.beaconCache.get(beaconKey);
		}

		beacon.updateRssi(rssi);

		service.beaconCache.put(beaconKey, beacon);

		/* ranging listener */
		if (service.hasRangingRegions()) {
			updateRegionsForBeacon(beacon);
		}
	}

	private void updateRegionsForBeacon(RECOBeacon beacon) {
		Collection<RECOBeaconRegion> rangedRegions = this.service.rangingStates.keySet();
		List<RECOBeaconRegion> regionsContainingBeacon = new ArrayList<>();

		for (RECOBeaconRegion region: rangedRegions) {
			if (region.matches(beacon)) {
				regionsContainingBeacon.add(region);
			}
		}
		if (regionsContainingBeacon.isEmpty()) {
			/* do nothing... not ranged beacon */
			return;
		}
		else {
			for (RECOBeaconRegion region: regionsContainingBeacon) {
				RECOBeaconBuffer buffer = service.rangingStates.get(region);
				buffer.addBeacon(beacon);
			}
		}
	}
}
