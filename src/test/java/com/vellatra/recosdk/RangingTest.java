/*
 * Tests ranging reports: one per second, strongest first, with mW-averaged RSSI, and a beacon kept
 * for five reports after it is last heard. The file also covers restarting a discontinuous scan,
 * and how background mode affects ranging while monitoring.
 */
package com.vellatra.recosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.vellatra.recosdk.stubs.StandInBeacon;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class RangingTest extends BeaconHost {

	private final RECOBeaconRegion office = new RECOBeaconRegion(UUID, 1, "office");

	/**
	 * Matches the office region but has no RECO marking.
	 */
	private final StandInBeacon plain = new StandInBeacon(UUID, 1, 3, -59, false);

	@Test
	public void rangedBeaconsComeEachSecondStrongestFirstUntilStopped() throws Exception {
		bind();
		manager.startRangingBeaconsInRegion(office);
		idle(0);
		first.advertise(adapter, -60);
		first.advertise(adapter, -70);
		second.advertise(adapter, -50);
		// The strongest signal, yet it is absent from the reports because its major is 2.
		otherMajor.advertise(adapter, -40);
		idle(1);
		assertEquals(-50, ranged.get(0).getRssi());
		// With tx power -59, -50 dBm works out at about 0.19 m, which is within the immediate
		// bound.
		assertEquals(0.19, ranged.get(0).getAccuracy(), 0.01);
		assertEquals(RECOProximity.RECOProximityImmediate, ranged.get(0).getProximity());
		assertEquals(-63, ranged.get(1).getRssi());	// the average of -60 and -70 dBm in mW
		assertEquals(RECOProximity.RECOProximityNear, ranged.get(1).getProximity());

		idle(5);	// no longer heard: kept for five reports
		manager.stopRangingBeaconsInRegion(office);
		idle(3);
		// Six reports in all: five still list minors 2 and 1, and the sixth is empty. After the
		// stop, the three further seconds add nothing.
		assertEquals(Arrays.asList("range 21", "range 21", "range 21", "range 21", "range 21", "range "), eventsOf("office"));
	}

	@Test
	public void discontinuousScanStopsAndRestartsTheScanOnEachReport() throws Exception {
		bind();
		manager.startRangingBeaconsInRegion(office);
		manager.setDiscontinuousScan(true);
		idle(0);
		shadowOf(adapter).setBleScanAlwaysAvailable(false);
		shadowOf(adapter).setEnabled(false);
		// After one report the scan has stopped, and it is not restarted while the adapter is off.
		idle(1);
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());	// stopped; no restart while off
		shadowOf(adapter).setEnabled(true);
		// With the adapter on again, the next report restarts the scan.
		idle(1);
		assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void inBackgroundModeRangingWhileMonitoringStopsAfterTenSeconds() throws Exception {
		assertEquals(Collections.emptyList(), rangeWhileMonitoring());
	}

	@Test
	public void withoutBackgroundModeRangingGoesOnForAnyIBeacon() throws Exception {
		// Called only for its effect on the manager; the returned value is unused.
		RECOBeaconManager.getInstance(app, false, false);
		assertEquals(Arrays.asList("range 3", "range 3", "range 3"), rangeWhileMonitoring());
	}

	/** The reports from the 11th second on, with a beacon that has no RECO service UUID. */
	private java.util.List<String> rangeWhileMonitoring() throws Exception {
		bind();
		manager.startMonitoringForRegion(office);
		manager.startRangingBeaconsInRegion(office);
		// Moves past the first ten seconds before the reports are collected.
		idle(10);
		events.clear();
		for (int second = 0; second < 3; second++) {
			hear(1, plain);
		}
		java.util.List<String> reports = eventsOf("office");
		// Drops the state and enter lines, so only range reports are compared.
		reports.removeIf(event -> !event.startsWith("range"));
		return reports;
	}
}
