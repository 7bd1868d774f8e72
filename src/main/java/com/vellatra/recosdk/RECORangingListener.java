package com.vellatra.recosdk;

import java.util.Collection;

/**
 * Called by ManagerHandler for service message 8, and by RECOBeaconManager for a null region.
 */
public interface RECORangingListener {
	
	public void didRangeBeaconsInRegion(Collection<RECOBeacon> beacons, RECOBeaconRegion region);
	public void rangingBeaconsDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errCode);
	
}
