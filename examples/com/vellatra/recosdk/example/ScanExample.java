/*
 * Runs a sample app under Robolectric and prints every callback, so the printed lines are the
 * trace. The test method first does the host's work: it enables Bluetooth LE, lets alarms fire as
 * the clock moves, and routes binding to the real RECOBeaconService. It then acts as the app,
 * registering itself as every listener and binding. Once the main looper runs, onServiceConnect
 * starts monitoring and ranging the region. From then on, the advertise helper has the beacons
 * advertise once per simulated second. The region's expiration runs on real time, so a real sleep
 * must come before the silent rounds or no exit can follow.
 */
package com.vellatra.recosdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.RemoteException;

import com.vellatra.recosdk.RECOBeacon;
import com.vellatra.recosdk.RECOBeaconManager;
import com.vellatra.recosdk.RECOBeaconRegion;
import com.vellatra.recosdk.RECOBeaconRegionState;
import com.vellatra.recosdk.RECOBeaconService;
import com.vellatra.recosdk.RECOErrorCode;
import com.vellatra.recosdk.RECOMonitoringListener;
import com.vellatra.recosdk.RECORangingListener;
import com.vellatra.recosdk.RECOServiceConnectListener;
import com.vellatra.recosdk.stubs.StandInBeacon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Collection;

/**
 * An app that monitors and ranges one region, printing each callback. Robolectric hosts it; three
 * stand-in beacons advertise (two in the region, one with another major), fall silent past the
 * region's expiration, then advertise again. Run: mvn -B test -Dtest=ScanExample
 */
@RunWith(RobolectricTestRunner.class)
public class ScanExample implements RECOServiceConnectListener, RECOMonitoringListener, RECORangingListener {

	/**
	 * Written with dashes; RECOBeaconRegion strips them, as RegionTest checks.
	 */
	private static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

	/**
	 * Assigned in run before bind, because onServiceConnect uses it to start monitoring and
	 * ranging.
	 */
	private RECOBeaconManager manager;

	/**
	 * Major 1 with no minor matches any minor, so beacons 1-1 and 1-2 belong to it and 2-1 does
	 * not.
	 */
	private final RECOBeaconRegion region = new RECOBeaconRegion(UUID, 1, "office");

	@Test
	public void run() throws Exception {
		/* the host's part: Bluetooth LE on, the service bound, alarms fired as the clock moves */
		Application app = RuntimeEnvironment.getApplication();
		// Availability needs both this feature and an enabled adapter; ManagerTest turns off each
		// one in turn.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		// Without auto-scheduling, the alarms the service sets would not fire when the looper
		// clock advances.
		ShadowAlarmManager.setAutoSchedule(true);
		RECOBeaconService service = Robolectric.setupService(RECOBeaconService.class);
		// Binding to this component hands back the set-up service's binder, so manager.bind
		// connects in-process.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RECOBeaconService.class), service.onBind(new Intent(app, RECOBeaconService.class)));

		/* the app's part */
		manager = RECOBeaconManager.getInstance(app);
		manager.setMonitoringListener(this);
		manager.setRangingListener(this);
		// Measured on the real clock, which is why run sleeps before the silent rounds.
		region.setRegionExpirationTimeMillis(1500);
		System.out.println("monitoring available: " + manager.isMonitoringAvailable());
		manager.bind(this);
		// The connect callback, and with it the start of monitoring and ranging, arrives only when
		// the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();

		StandInBeacon[] beacons = {
			new StandInBeacon(UUID, 1, 1, -59, true),
			new StandInBeacon(UUID, 1, 2, -59, true),
			new StandInBeacon(UUID, 2, 1, -59, true) };
		System.out.println("-- beacons 1-1, 1-2 and 2-1 advertise");
		// Three simulated seconds, in which each beacon advertises three times.
		advertise(adapter, beacons, 3);
		System.out.println("-- all fall silent");
		// Two seconds exceeds the 1500 ms limit, and the tracker expires only when the limit is
		// strictly exceeded.
		Thread.sleep(2000); // the region's expiration runs on the real clock
		// An empty array only moves the clock, so these rounds hear nothing.
		advertise(adapter, new StandInBeacon[0], 2);
		System.out.println("-- they advertise again");
		advertise(adapter, beacons, 2);

		System.out.println("-- the state of a region that is not monitored");
		// A region that is not monitored is answered with RECOBeaconRegionUnknown straight away,
		// without going through the service.
		manager.requestStateForRegion(new RECOBeaconRegion(UUID, "elsewhere"));
		// Unbinding also stops all monitoring and ranging, as ManagerTest checks.
		manager.unbind();
		System.out.println("unbound: " + !manager.isBound());
	}

	/**
	 * In each of the given seconds, beacon i advertises with RSSI -60 - 10*i (-60, -70 and -80 for
	 * three beacons), so earlier beacons are stronger. The looper clock then moves one second so
	 * the due scans and reports run.
	 */
	private static void advertise(BluetoothAdapter adapter, StandInBeacon[] beacons, int seconds) {
		for (int s = 0; s < seconds; s++) {
			for (int i = 0; i < beacons.length; i++) {
				beacons[i].advertise(adapter, -60 - 10 * i);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Override
	public void onServiceConnect() {
		System.out.println("connected");
		// startMonitoringForRegion and startRangingBeaconsInRegion throw RemoteException when the
		// manager is not bound.
		try {
			manager.startMonitoringForRegion(region);
			manager.startRangingBeaconsInRegion(region);
		} catch (RemoteException e) {
			System.out.println("not bound: " + e.getMessage());
		}
	}

	@Override
	public void onServiceFail(RECOErrorCode errCode) {
		System.out.println("service failed: " + errCode);
	}

	@Override
	public void didStartMonitoringForRegion(RECOBeaconRegion region) {
		System.out.println("monitoring started: " + region.getUniqueIdentifier());
	}

	@Override
	public void didDetermineStateForRegion(RECOBeaconRegionState state, RECOBeaconRegion region) {
		System.out.println("state of " + region.getUniqueIdentifier() + ": " + state);
	}

	@Override
	public void didEnterRegion(RECOBeaconRegion region, Collection<RECOBeacon> beacons) {
		System.out.println("entered " + region.getUniqueIdentifier() + " with " + beacons.size() + " beacons");
	}

	@Override
	public void didExitRegion(RECOBeaconRegion region) {
		System.out.println("exited " + region.getUniqueIdentifier());
	}

	@Override
	public void monitoringDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errCode) {
		System.out.println("monitoring failed: " + errCode);
	}

	@Override
	public void didRangeBeaconsInRegion(Collection<RECOBeacon> beacons, RECOBeaconRegion region) {
		StringBuilder line = new StringBuilder("ranged in " + region.getUniqueIdentifier() + ":");
		for (RECOBeacon beacon : beacons) {
			// Each beacon prints as major-minor, averaged RSSI, proximity and accuracy in metres;
			// an RSSI of 0 gives accuracy -1.00 and an unknown proximity.
			line.append(String.format(" [%d-%d %d dBm %s %.2f m]", beacon.getMajor(), beacon.getMinor(), beacon.getRssi(), beacon.getProximity(), beacon.getAccuracy()));
		}
		System.out.println(line);
	}

	@Override
	public void rangingBeaconsDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errCode) {
		System.out.println("ranging failed: " + errCode);
	}
}
