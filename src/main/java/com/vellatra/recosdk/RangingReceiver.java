/*
 * Runs once a second while any region is ranged, driven by an alarm it reschedules each time. For
 * each ranged region it sends the buffer's sorted beacons to the client as code 8 and replaces the
 * buffer with the result of ageBeacons. It then runs the enter and exit checks for monitored
 * regions and clears beaconCache.
 */
package com.vellatra.recosdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

final class RangingReceiver extends BroadcastReceiver {
	
	private RECOBeaconService service;
	
	RangingReceiver(RECOBeaconService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		/* ranging */
	
		if (this.service.discontinuousScan) {
			// With discontinuousScan, the scan is paused while reports and the cache clear run, then
			// restarted at the end.
			this.service.scanning = false;
			this.service.bluetoothAdapter.stopLeScan(this.service.leScanCallback);
		}

		for (Map.Entry<RECOBeaconRegion, RECOBeaconBuffer> entry: this.service.rangingStates.entrySet()) {
			RECOBeaconRegion region = entry.getKey();
			RECOBeaconBuffer buffer = entry.getValue();
			RECOBeaconRegionResult rangedResult = new RECOBeaconRegionResult(region, buffer.getSortedBeacons());
			RECOUtils.sendMessage(this.service.replyMessenger, null, 8, rangedResult);

			entry.setValue(buffer.ageBeacons());
		}

		// Rescheduled before the checks below; stopRanging cancels this alarm when the last ranged
		// region is removed.
		this.service.schedulePendingIntent(this.service.rangingPendingIntent, 1000); // 1 sec

		/* detect enter and exit of regions while ranging */
		if (this.service.hasMonitoredRegions()) {
			this.service.notifyEnteredRegions();
			this.service.notifyExitedRegions();
		}
		// Cleared on every tick, so the next enter check sees only beacons heard after this point.
		this.service.beaconCache.clear();
	
		if (this.service.discontinuousScan) {
			this.service.scanning = true;
			this.service.bluetoothAdapter.startLeScan(this.service.leScanCallback);
		}
	}
}
