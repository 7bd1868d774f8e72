/*
 * Callbacks an app implements for monitored regions; ManagerHandler calls the state, enter, exit
 * and start methods for service codes 5, 3 and 4.
 */
package com.vellatra.recosdk;

import java.util.Collection;

public interface RECOMonitoringListener {
	
	public void didDetermineStateForRegion(RECOBeaconRegionState state, RECOBeaconRegion region);
	public void didEnterRegion(RECOBeaconRegion region, Collection<RECOBeacon> beacons);
	
	public void didExitRegion(RECOBeaconRegion region);
	public void didStartMonitoringForRegion(RECOBeaconRegion region);
	public void monitoringDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errCode);
	
}
