/*
 * Sets up the host for the service tests before each test. It enables BLE, fires alarms as the
 * clock moves, binds the real service's binder, resets the RECOBeaconManager singleton by
 * reflection, and registers itself as every listener. Subclasses drive a test with bind, hear and
 * idle, all of which advance the main looper. Each callback appends one text line to events.
 * Region callbacks prefix their line with the region identifier, so eventsOf can pick out one
 * region; the failure callbacks do not.
 */
package com.vellatra.recosdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.vellatra.recosdk.stubs.StandInBeacon;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The host's part for the tests: BLE on, the real service bound to a fresh manager, alarms fired
 * as the clock moves, and a listener that writes each callback as a line into events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BeaconHost implements RECOServiceConnectListener, RECOMonitoringListener, RECORangingListener {

	/**
	 * Written with dashes; the beacons' records and regions carry the UUID without them.
	 */
	static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

	/**
	 * first and second match a major-1 region, otherMajor differs only in major, and otherUuid has
	 * a different proximity UUID.
	 */
	final StandInBeacon first = new StandInBeacon(UUID, 1, 1, -59, true);
	final StandInBeacon second = new StandInBeacon(UUID, 1, 2, -59, true);
	final StandInBeacon otherMajor = new StandInBeacon(UUID, 2, 1, -59, true);
	final StandInBeacon otherUuid = new StandInBeacon("24DDF4118CF1440C87CDE368DAF9C93E", 1, 1, -59, true);

	Application app;
	BluetoothAdapter adapter;
	RECOBeaconService service;
	RECOBeaconManager manager;
	final List<String> events = new ArrayList<>();
	/**
	 * A copy of the latest ranging report, kept in the order given; it stays null until the first
	 * report.
	 */
	List<RECOBeacon> ranged;

	@Before
	public void setUpHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		ShadowAlarmManager.setAutoSchedule(true);
		service = Robolectric.setupService(RECOBeaconService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RECOBeaconService.class), service.onBind(new Intent(app, RECOBeaconService.class)));
		// The manager is a process-wide singleton: each test starts from a new one.
		Field instance = RECOBeaconManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// instance is a static field, so the target object is null; getInstance then builds a new
		// manager for this test's application.
		instance.set(null, null);
		manager = RECOBeaconManager.getInstance(app);
		manager.setMonitoringListener(this);
		manager.setRangingListener(this);
	}

	/**
	 * The idle(0) runs the queued main-looper work, so the connect callback has arrived before
	 * bind returns.
	 */
	void bind() {
		manager.bind(this);
		idle(0);
	}

	/**
	 * Advances the Robolectric clock and runs the due looper tasks; with auto-scheduling, this
	 * includes the alarms that come due.
	 */
	void idle(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Each beacon advertises once, then the clock moves on by the given seconds. */
	void hear(long seconds, StandInBeacon... beacons) {
		for (int i = 0; i < beacons.length; i++) {
			// Beacons passed earlier get stronger RSSI: -60, -70, -80 dBm in argument order.
			beacons[i].advertise(adapter, -60 - 10 * i);
		}
		idle(seconds);
	}

	/**
	 * Keeps the lines starting with the identifier and ": ", with that prefix removed; for
	 * example, "office: start" becomes "start". Connect and failure lines have no such prefix, so
	 * they never appear here.
	 */
	List<String> eventsOf(String id) {
		List<String> of = new ArrayList<>();
		for (String event : events) {
			if (event.startsWith(id + ": ")) {
				of.add(event.substring(id.length() + 2));
			}
		}
		return of;
	}

	/**
	 * Concatenates the minors in iteration order; minors 2 then 1 give "21", which is unambiguous
	 * only for single-digit minors.
	 */
	static String minors(Collection<RECOBeacon> beacons) {
		StringBuilder minors = new StringBuilder();
		for (RECOBeacon beacon : beacons) {
			minors.append(beacon.getMinor());
		}
		return minors.toString();
	}

	@Override
	public void onServiceConnect() {
		events.add("connect");
	}

	@Override
	public void onServiceFail(RECOErrorCode errCode) {
		events.add("fail " + errCode);
	}

	@Override
	public void didDetermineStateForRegion(RECOBeaconRegionState state, RECOBeaconRegion region) {
		events.add(region.getUniqueIdentifier() + ": " + state);
	}

	@Override
	public void didEnterRegion(RECOBeaconRegion region, Collection<RECOBeacon> beacons) {
		char[] minors = minors(beacons).toCharArray();	// matched beacons, in no given order
		Arrays.sort(minors);
		// Sorting makes the line independent of order, so minors 2 and 1 always read "enter 12".
		events.add(region.getUniqueIdentifier() + ": enter " + new String(minors));
	}

	@Override
	public void didExitRegion(RECOBeaconRegion region) {
		events.add(region.getUniqueIdentifier() + ": exit");
	}

	@Override
	public void didStartMonitoringForRegion(RECOBeaconRegion region) {
		events.add(region.getUniqueIdentifier() + ": start");
	}

	@Override
	public void monitoringDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errCode) {
		// Prints the region itself rather than its identifier, so eventsOf never returns this
		// line.
		events.add("monitoring fail " + region + " " + errCode);
	}

	@Override
	public void didRangeBeaconsInRegion(Collection<RECOBeacon> beacons, RECOBeaconRegion region) {
		// Copied because the report's collection is not owned by the test.
		ranged = new ArrayList<>(beacons);
		events.add(region.getUniqueIdentifier() + ": range " + minors(beacons));
	}

	@Override
	public void rangingBeaconsDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errCode) {
		events.add("ranging fail " + region + " " + errCode);
	}
}
