/*
 * Turns service messages into calls on the manager's listeners, switching on the message code, on
 * the looper of the thread that constructs the handler. Each case first checks that its listener
 * is non-null, so a message that arrives with no listener set is dropped. Region messages carry a
 * RegionEvent, ranging messages a RangingEvent, and the monitoring-start message a bare region.
 * Codes not listed are ignored.
 */
package com.vellatra.recosdk;

import android.os.Handler;
import android.os.Message;

import java.util.Collection;

class ManagerCallbackHandler extends Handler {
    final RECOBeaconManager manager;

    ManagerCallbackHandler(RECOBeaconManager recoBeaconManager) {
        super();
        manager = recoBeaconManager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3: // region entered or exited
                if(manager.monitoringListener != null) {
                    RegionEvent event = (RegionEvent) msg.obj;
                    RECOBeaconRegionState regionState = event.getRegionState().getState();
                    RECOBeaconRegion region = event.getRegion();
                    // Only the Inside and Outside states produce a callback; a region reported as
                    // Unknown gets neither an enter nor an exit call.
                    if(regionState == RECOBeaconRegionState.RECOBeaconRegionInside) {
                        Collection<RECOBeacon> beacons = event.getBeacons();
                        manager.monitoringListener.didEnterRegion(region, beacons);
                    } else if (regionState == RECOBeaconRegionState.RECOBeaconRegionOutside) {
                        manager.monitoringListener.didExitRegion(region);
                    }
                }
                break;
            // The ranging receiver also sends code 13 when it finds location permission missing
            // while restarting a scan.
            case 13: // location permission missing
                if(manager.serviceConnectListener != null) {
                    manager.serviceConnectListener.onServiceFail(RECOErrorCode.RECO_LOCATION_PERMISSION_NOT_GRANTED);
                }
                break;
            case 12: // service configured
                if(manager.serviceConnectListener != null) {
                    manager.serviceConnectListener.onServiceConnect();
                }
                break;
            case 8: // ranged beacons
                if(manager.rangingListener != null) {
                    RangingEvent event = (RangingEvent) msg.obj;
                    Collection<RECOBeacon> beacons = event.getBeacons();
                    RECOBeaconRegion region = event.getRegion();
                    manager.rangingListener.didRangeBeaconsInRegion(beacons, region);
                }
                break;
            // Unlike code 3, this case forwards every state, including Unknown, and passes no
            // beacons.
            case 5: // region state determined
                if(manager.monitoringListener != null) {
                    RegionEvent event = (RegionEvent) msg.obj;
                    RECOBeaconRegionState regionState = event.getRegionState().getState();
                    RECOBeaconRegion region = event.getRegion();
                    manager.monitoringListener.didDetermineStateForRegion(regionState, region);
                }
                break;
            case 4: // monitoring started
                if(manager.monitoringListener != null) {
                    RECOBeaconRegion region = (RECOBeaconRegion) msg.obj;
                    manager.monitoringListener.didStartMonitoringForRegion(region);
                }
                break;
            default:
                break;
        }
    }
}
