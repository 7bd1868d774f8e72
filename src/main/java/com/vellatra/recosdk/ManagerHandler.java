/*
 * Delivers the service's replies to the manager's listeners, picking the callback by message code;
 * the replies arrive through the client Messenger created on connection. Codes 3 and 5 carry a
 * RegionEvent, 8 a RECOBeaconRegionResult, 4 the region itself, and 12 nothing used here. Each
 * case does nothing when its listener is null, so events that arrive before a listener is set are
 * dropped.
 */
package com.vellatra.recosdk;

import android.os.Handler;
import android.os.Message;

import java.util.Collection;

final class ManagerHandler extends Handler {

	private RECOBeaconManager manager;

	ManagerHandler(RECOBeaconManager manager) {
		super();
		this.manager = manager;
	}

	/* handles messages from BeaconService */
	@Override
	public final void handleMessage(Message msg) {
		RECOBeaconRegion reg;

		switch (msg.what) {
		case 3: // entered or exited a region
			if (this.manager.monitoringListener != null) {
				RegionEvent res = (RegionEvent)msg.obj;
				RECOBeaconRegionState regionState = res.getRegionState().getState();

				reg = res.getRegion();

				// An event whose state is neither Inside nor Outside reaches no callback.
				if (regionState == RECOBeaconRegionState.RECOBeaconRegionInside) {
					Collection<RECOBeacon> beacons = res.getBeacons();
					this.manager.monitoringListener.didEnterRegion(reg, beacons);
				}
				else if (regionState == RECOBeaconRegionState.RECOBeaconRegionOutside) {
					this.manager.monitoringListener.didExitRegion(reg);
				}
			}
			break;

		case 5: // state determined for a region
			if (this.manager.monitoringListener != null) {
				RegionEvent res = (RegionEvent)msg.obj;
				RECOBeaconRegionState regionState = res.getRegionState().getState();

				reg = res.getRegion();

				// Unlike code 3, every state event reaches this callback, including the first one
				// after monitoring starts.
				this.manager.monitoringListener.didDetermineStateForRegion(regionState, reg);
			}
			break;

		case 8: // ranged beacons
			if (this.manager.rangingListener != null) {

				RECOBeaconRegionResult rangedResult = (RECOBeaconRegionResult)msg.obj;
				Collection<RECOBeacon> beacons = rangedResult.getBeacons();
				reg = rangedResult.getRegion();
				this.manager.rangingListener.didRangeBeaconsInRegion(beacons, reg);
			}
			break;
		case 4: // monitoring started
			if (this.manager.monitoringListener != null) {
				reg = (RECOBeaconRegion)msg.obj;
				this.manager.monitoringListener.didStartMonitoringForRegion(reg);
			}
			break;
			
		case 12: // scan settings applied by the service
			// Code 12 answers the settings sent right after binding, so onServiceConnect means
			// those settings are in force.
			if (this.manager.serviceConnectListener != null) {
				this.manager.serviceConnectListener.onServiceConnect();
			}
			break;

		default:
			break;
		}
	}
}
