/*
 * Tests monitoring with a 1 s scan and a 1 s sleep. Setup binds and starts monitoring "office"
 * (major 1), whose expiration is 300 ms of real time. Each test then drives advertising and the
 * looper clock and compares per-region event lines. The file also checks that changed periods
 * reach only later requests, and that RegionEvent survives a parcel.
 */
package com.vellatra.recosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/**
 * Monitoring runs a duty cycle: each hear(2) covers one scan window of 1 s and the 1 s sleep after
 * it.
 */
public class MonitoringTest extends BeaconHost {

	private final RECOBeaconRegion office = new RECOBeaconRegion(UUID, 1, "office");

	@Before
	public void startMonitoring() throws Exception {
		// Set before the start request so that the request carries these periods, since each
		// request takes the periods current when it is made.
		manager.setScanPeriod(1000);
		manager.setSleepPeriod(1000);
		bind();
		office.setRegionExpirationTimeMillis(300);	// on the real clock
		manager.startMonitoringForRegion(office);
		idle(0);
	}

	@Test
	public void monitoredRegionReportsStateThenExitAndEnter() throws Exception {
		// With entry and exit notification off, this region still reports state changes but never
		// enter or exit.
		RECOBeaconRegion quiet = new RECOBeaconRegion(UUID, 1, "quiet");
		quiet.setNotifyOnEntry(false);
		quiet.setNotifyOnExit(false);
		quiet.setRegionExpirationTimeMillis(300);
		manager.startMonitoringForRegion(quiet);
		idle(0);
		// Neither beacon matches major 1 with the office UUID, so the first state is Outside.
		hear(2, otherMajor, otherUuid);
		// Only the beacons with minors 1 and 2 go into the entry report; otherMajor is left out.
		hear(2, first, second, otherMajor);
		// Still inside, so this round adds no event.
		hear(2, first);
		// Exceeds the 300 ms limit, so the silent rounds that follow can report Outside and exit.
		Thread.sleep(400);
		hear(2);
		hear(2);
		// Re-entry lists only the matching beacon heard, minor 2.
		hear(2, second, otherMajor);
		assertEquals(Arrays.asList("start", "RECOBeaconRegionOutside", "RECOBeaconRegionInside", "enter 12",
				"RECOBeaconRegionOutside", "exit", "RECOBeaconRegionInside", "enter 2"), eventsOf("office"));
		assertEquals(Arrays.asList("start", "RECOBeaconRegionOutside", "RECOBeaconRegionInside",
				"RECOBeaconRegionOutside", "RECOBeaconRegionInside"), eventsOf("quiet"));
	}

	@Test
	public void stoppedRegionLeavesAndItsAlarmsAreCancelled() throws Exception {
		hear(2, first);
		// Differs from "office" only in case, and region equality ignores case, so this stops the
		// monitored region.
		manager.stopMonitoringForRegion(new RECOBeaconRegion(UUID, "OFFICE"));	// the same region
		idle(0);
		assertTrue(manager.getMonitoredRegions().isEmpty());
		// No alarm of the service is left scheduled once the region is stopped.
		assertNull(shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		events.clear();
		hear(2, first);
		Thread.sleep(400);
		hear(2);
		assertEquals(Collections.emptyList(), events);
	}

	@Test
	public void stateIsUnknownUnlessMonitored() throws Exception {
		hear(2, first);
		events.clear();
		// The region that is not monitored is answered at once with Unknown; the monitored
		// region's answer comes through the service, after the looper runs.
		manager.requestStateForRegion(new RECOBeaconRegion(UUID, "elsewhere"));
		manager.requestStateForRegion(office);
		assertEquals(Arrays.asList("elsewhere: RECOBeaconRegionUnknown"), events);
		idle(0);
		assertEquals(Arrays.asList("elsewhere: RECOBeaconRegionUnknown", "office: RECOBeaconRegionInside"), events);
	}

	@Test
	public void nextRequestCarriesScanAndSleepPeriods() throws Exception {
		manager.setScanPeriod(2000);
		manager.setSleepPeriod(5000);
		manager.startMonitoringForRegion(new RECOBeaconRegion(UUID, "hall"));
		// The open window still ends after 1 s; then 5 s of sleep, 2 s of scan, 5 s of sleep.
		StringBuilder scanning = new StringBuilder();
		// Samples once per simulated second: 'S' when an LE scan callback is registered, '-'
		// otherwise.
		for (int second = 1; second <= 13; second++) {
			idle(1);
			scanning.append(shadowOf(adapter).getLeScanCallbacks().isEmpty() ? '-' : 'S');
		}
		assertEquals("-----SS-----S", scanning.toString());
	}

	@Test
	public void enterAndExitEventsReadBackFromAParcel() {
		RECOBeaconRegionTracker tracker = new RECOBeaconRegionTracker();
		// Enters at time 0, so the tracker's state is Inside.
		tracker.enterRegion(0);
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(new RegionEvent(office, tracker, Arrays.asList(new RECOBeacon(UUID, 1, 2, -59))), 0);
		// An exit event has no beacons; the null survives the parcel.
		parcel.writeParcelable(new RegionEvent(office, tracker, null), 0);
		parcel.setDataPosition(0);
		RegionEvent entered = parcel.readParcelable(RegionEvent.class.getClassLoader());
		RegionEvent exited = parcel.readParcelable(RegionEvent.class.getClassLoader());
		assertEquals(office, entered.getRegion());
		assertEquals(RECOBeaconRegionState.RECOBeaconRegionInside, entered.getRegionState().getState());
		assertEquals("2", minors(entered.getBeacons()));
		assertNull(exited.getBeacons());
	}
}
