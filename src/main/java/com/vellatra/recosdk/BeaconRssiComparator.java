package com.vellatra.recosdk;

import java.util.Comparator;

/**
 * Strongest first: compare(-50, -70) is -70 - (-50) = -20, so -50 sorts ahead.
 */
final class BeaconRssiComparator implements Comparator<RECOBeacon> {

	@Override
	public final int compare(RECOBeacon lhs, RECOBeacon rhs) {
		// Sorts by descending RSSI, strongest first.
		return rhs.getRssi() - lhs.getRssi();
	}
}
