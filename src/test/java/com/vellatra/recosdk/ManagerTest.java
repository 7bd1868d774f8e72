/*
 * Tests RECOBeaconManager's lifecycle against the real service: binding and unbinding, a bind that
 * fails, availability, and the preconditions that throw and also report an error code through
 * onServiceFail or the matching listener.
 */
package com.vellatra.recosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import org.junit.Test;

import java.util.Arrays;

public class ManagerTest extends BeaconHost {

	@Test
	public void bindConnectsAndUnbindStopsEverything() throws Exception {
		bind();
		assertTrue(manager.isBound());
		assertEquals(Arrays.asList("connect"), events);
		RECOBeaconRegion region = new RECOBeaconRegion(UUID, "office");
		manager.startMonitoringForRegion(region);
		manager.startRangingBeaconsInRegion(region);
		// Lets the start requests reach the service, so unbind has real state to clear.
		idle(0);

		manager.unbind();
		idle(0);
		assertFalse(manager.isBound());
		assertTrue(manager.getMonitoredRegions().isEmpty());
		assertTrue(manager.getRangedRegions().isEmpty());
		// Both the service's maps are emptied as well as the manager's lists.
		assertTrue(service.monitoringStates.isEmpty());
		assertTrue(service.rangingStates.isEmpty());
		// A second unbind throws, and also reports RECO_MANAGER_NOT_BIND through onServiceFail.
		try {
			manager.unbind();
			fail("unbind while not bound");
		} catch (RemoteException expected) {
		}
		assertEquals("fail RECO_MANAGER_NOT_BIND", events.get(events.size() - 1));
	}

	@Test
	public void failedBindServiceReportsFailureAndABindAgainTriesAgain() {
		// Makes bindService fail for the service component; the failure is reported and isBound
		// stays false.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, RECOBeaconService.class));
		bind();
		assertFalse(manager.isBound());
		assertEquals(Arrays.asList("fail RECO_MANAGER_NOT_BIND"), events);
		// Each bind tries again and reports the failure again; nothing is remembered from the
		// first try.
		bind();
		assertEquals(Arrays.asList("fail RECO_MANAGER_NOT_BIND", "fail RECO_MANAGER_NOT_BIND"), events);
	}

	@Test
	public void availableOnlyWithBluetoothLeAndBluetoothOn() {
		assertTrue(manager.isMonitoringAvailable() && manager.isRangingAvailable());
		// Turning off either the adapter or the BLE feature makes both checks false.
		shadowOf(adapter).setEnabled(false);
		assertFalse(manager.isMonitoringAvailable() || manager.isRangingAvailable());
		shadowOf(adapter).setEnabled(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		assertFalse(manager.isMonitoringAvailable() || manager.isRangingAvailable());
	}

	@Test
	public void requestsNeedBindingAndListeners() throws Exception {
		RECOBeaconRegion region = new RECOBeaconRegion(UUID, "office");
		manager.bind(this);	// not connected until the looper runs
		try {
			// Throws because the connection completes only when the looper runs; the failure is
			// also reported, giving the first event.
			manager.startMonitoringForRegion(region);
			fail("not bound");
		} catch (RemoteException expected) {
		}
		idle(0);
		manager.setMonitoringListener(null);
		manager.setRangingListener(null);
		try {
			// With no monitoring listener, the request throws NullPointerException and reports
			// RECO_NULL_MONITORING_LISTENER through onServiceFail.
			manager.requestStateForRegion(region);
			fail("no monitoring listener");
		} catch (NullPointerException expected) {
		}
		try {
			manager.startRangingBeaconsInRegion(region);
			fail("no ranging listener");
		} catch (NullPointerException expected) {
		}
		assertEquals(Arrays.asList("fail RECO_MANAGER_NOT_BIND", "connect", "fail RECO_NULL_MONITORING_LISTENER", "fail RECO_NULL_RANGING_LISTENER"), events);
	}

	@Test
	public void nullRegionIsReportedToItsListener() throws Exception {
		bind();
		events.clear();
		try {
			// A null region throws and is reported to the matching listener with the null region,
			// which prints as "null".
			manager.startMonitoringForRegion(null);
			fail("null region monitored");
		} catch (NullPointerException expected) {
		}
		try {
			manager.startRangingBeaconsInRegion(null);
			fail("null region ranged");
		} catch (NullPointerException expected) {
		}
		assertEquals(Arrays.asList("monitoring fail null RECO_NULL_REGION", "ranging fail null RECO_NULL_REGION"), events);
	}

	@Test
	public void versionIs023() {
		assertEquals("0.2.3", manager.version());
	}
}
